package com.galrilin.sdk.foundation;

import static org.junit.Assert.*;

import org.junit.Test;

public class ImageTest
{
	private static Image gray(int w, int h, int... values) throws CustomException
	{
		byte[] data = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			data[i] = (byte) values[i];
		Image image = new Image();
		image.loadRaw(data, w, h, Types.ImageChannelSequence.Gray, Types.ImageDataOrder.Pixel);
		return image;
	}

	private static int[] pixels(Image image) throws CustomException
	{
		byte[] data = image.getRawGrayScaleData();
		int[] values = new int[data.length];
		for (int i = 0; i < data.length; i++)
			values[i] = data[i] & 0xFF;
		return values;
	}

	private interface Call
	{
		void run() throws CustomException;
	}

	// The call fails with the error of this message (the native error's name).
	private static void assertFails(String error, Call call)
	{
		try {
			call.run();
			fail(error + " expected");
		} catch (CustomException e) {
			assertTrue(e.toString(), e.toString().contains("ExceptionString: " + error));
		}
	}

	@Test
	public void rawRgbInPixelOrPlaneOrderAndGray() throws Exception
	{
		Image pixel = new Image();
		pixel.loadRaw(new byte[] { (byte) 255, 0, 0, 0, (byte) 255, 0 }, 2, 1, Types.ImageChannelSequence.Rgb,
				Types.ImageDataOrder.Pixel);
		Image plane = new Image();
		plane.loadRaw(new byte[] { (byte) 255, 0, 0, (byte) 255, 0, 0 }, 2, 1, Types.ImageChannelSequence.Rgb,
				Types.ImageDataOrder.Plane);
		assertEquals(24, pixel.getBitCount());
		assertEquals(2, plane.getWidth());
		assertEquals(1, plane.getHeight());
		assertArrayEquals(new int[] { 76, 150 }, pixels(pixel));
		assertArrayEquals(pixels(pixel), pixels(plane));

		Image copy = pixel.clone();
		copy.convertToGray();
		assertEquals(8, copy.getBitCount());
		assertEquals(24, pixel.getBitCount());
		assertArrayEquals(new int[] { 76, 150 }, pixels(copy));

		assertFails("invalid input parameter", () -> new Image().loadRaw(new byte[5], 2, 1,
				Types.ImageChannelSequence.Rgb, Types.ImageDataOrder.Pixel));
	}

	@Test
	public void cropTakesTheRoiInsideOnly() throws Exception
	{
		Image image = gray(3, 2, 1, 2, 3, 4, 5, 6);
		Roi roi = new Roi();
		roi.setLeft(1);
		roi.setTop(0);
		roi.setWidth(2);
		roi.setHeight(2);
		Image part = image.crop(roi);
		assertEquals(2, part.getWidth());
		assertArrayEquals(new int[] { 2, 3, 5, 6 }, pixels(part));

		roi.setLeft(2);
		assertFails("out of range", () -> image.crop(roi));
		assertFails("invalid input parameter", () -> roi.setWidth(-1));
	}

	@Test
	public void resizeAveragesDownAndInterpolatesUp() throws Exception
	{
		Image image = gray(4, 2, 0, 10, 20, 30, 40, 50, 60, 70);
		Image small = image.resize(2, 1);
		assertEquals(2, small.getWidth());
		assertEquals(1, small.getHeight());
		assertArrayEquals(new int[] { 25, 45 }, pixels(small));
		assertArrayEquals(new int[] { 0, 25, 75, 100 }, pixels(gray(2, 1, 0, 100).resize(4, 1)));
		assertFails("invalid input parameter", () -> image.resize(0, 2));
	}

	@Test
	public void rotateAboutAPointFillsWhatFallsOutside() throws Exception
	{
		Image image = gray(3, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		assertArrayEquals(new int[] { 3, 6, 9, 2, 5, 8, 1, 4, 7 }, pixels(image.rotate(new Point(1, 1), 90)));
		assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0, 0, 0, 0 }, pixels(image.rotate(new Point(0, 0), 180)));
	}

	@Test
	public void mirrorSwapsLeftAndRight() throws Exception
	{
		assertArrayEquals(new int[] { 3, 2, 1, 6, 5, 4 }, pixels(gray(3, 2, 1, 2, 3, 4, 5, 6).mirror()));
	}
}
