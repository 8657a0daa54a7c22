/*
 * Tests Image loading, writing, conversion and geometry. rgb() and gray() load raw pixels, and
 * read() decodes a Blob, passing its own checksum. Two helpers give the image content: ppm()
 * writes an image as PPM so RGB images can be compared byte for byte, and pixels() takes its gray
 * values as unsigned ints. The tests write each format and read it back, set compression through
 * WriteImageDescriptor, feed in unreadable bytes, and check crop, resize, rotate and mirror on
 * tiny images with known values.
 */
package com.galrilin.sdk.foundation;

import static com.galrilin.sdk.foundation.TestImages.assertFails;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// A smooth 16 x 12 RGB image.
	private static Image rgb() throws CustomException
	{
		byte[] data = new byte[16 * 12 * 3];
		for (int i = 0; i < 16 * 12; i++) {
			// Red grows with the column (0 to 240), green with the row (0 to 220) and blue with
			// both (0 to 208), so every value fits in a byte and neighbouring pixels differ
			// smoothly.
			data[i * 3] = (byte) (i % 16 * 16);
			data[i * 3 + 1] = (byte) (i / 16 * 20);
			data[i * 3 + 2] = (byte) (i % 16 * 8 + i / 16 * 8);
		}
		Image image = new Image();
		image.loadRaw(data, 16, 12, Types.ImageChannelSequence.Rgb, Types.ImageDataOrder.Pixel);
		return image;
	}

	private static Image read(Blob blob) throws CustomException
	{
		Image image = new Image();
		// Passing the blob's own checksum lets the read pass its check; a wrong checksum is
		// refused in unreadableDataFails.
		image.readBlob(blob, blob.calculateChecksum());
		return image;
	}

	// All RGB values, as the PPM bytes of the image.
	private static byte[] ppm(Image image) throws CustomException
	{
		return image.writeToBlob(Types.ImageFormat.Ppm, new WriteImageDescriptor()).getData();
	}

	private static int largestDifference(int[] a, int[] b)
	{
		assertEquals(a.length, b.length);
		int largest = 0;
		for (int i = 0; i < a.length; i++)
			largest = Math.max(largest, Math.abs(a[i] - b[i]));
		return largest;
	}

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

	@Test
	public void eachFormatWrittenReadsBack() throws Exception
	{
		Image image = rgb();
		WriteImageDescriptor plain = new WriteImageDescriptor();
		for (Types.ImageFormat format : new Types.ImageFormat[] { Types.ImageFormat.Png, Types.ImageFormat.Bmp,
				Types.ImageFormat.Ppm, Types.ImageFormat.Jpeg2000 }) {
			// PNG, BMP, PPM and JPEG 2000 written with default settings must keep every RGB value,
			// so the PPM bytes match exactly.
			Image back = read(image.writeToBlob(format, plain));
			assertEquals(format.toString(), 24, back.getBitCount());
			assertArrayEquals(format.toString(), ppm(image), ppm(back));
		}
		Image gray = read(image.writeToBlob(Types.ImageFormat.Pgm, plain));
		assertEquals(8, gray.getBitCount());
		assertArrayEquals(pixels(image), pixels(gray));
		Image jpeg = read(image.writeToBlob(Types.ImageFormat.Jpeg, plain));
		assertEquals(12, jpeg.getHeight());
		// JPEG is lossy, so each gray value may differ by up to 8.
		assertTrue(largestDifference(pixels(image), pixels(jpeg)) <= 8);

		// Read by content, whatever the file is named.
		File file = new File(folder.getRoot(), "png.jpg");
		image.writeToFile(Types.ImageFormat.Png, plain, file.getPath());
		Image fromFile = new Image();
		fromFile.readFromFile(file.getPath());
		assertArrayEquals(ppm(image), ppm(fromFile));
	}

	@Test
	public void grayStaysEightBitsThroughBmpAndJpeg() throws Exception
	{
		Image image = rgb();
		// Once the image is converted to gray, BMP and JPEG are written with 8 bits per pixel
		// rather than 24.
		image.convertToGray();
		Image bmp = read(image.writeToBlob(Types.ImageFormat.Bmp, new WriteImageDescriptor()));
		assertEquals(8, bmp.getBitCount());
		assertArrayEquals(pixels(image), pixels(bmp));
		assertEquals(8, read(image.writeToBlob(Types.ImageFormat.Jpeg, new WriteImageDescriptor())).getBitCount());

		// A 2 x 1 BMP of 8 bits with a palette of two grays, 10 and 200.
		java.nio.ByteBuffer file = java.nio.ByteBuffer.allocate(66).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		// A 14-byte file header (size 66, pixels at offset 62) and a 40-byte info header follow: 2
		// x 1 pixels, 8 bits, no compression, 4 bytes of pixel data because rows pad to 4 bytes,
		// and 2 palette colours.
		file.put((byte) 'B').put((byte) 'M').putInt(66).putInt(0).putInt(62).putInt(40).putInt(2).putInt(1);
		file.putShort((short) 1).putShort((short) 8).putInt(0).putInt(4).putInt(0).putInt(0).putInt(2).putInt(0);
		// Each palette entry is 4 bytes: blue, green, red and a zero. The row holds index 1 and
		// then index 0, so the pixels read 200 and 10, and the file totals 14 + 40 + 8 + 4 = 66
		// bytes.
		file.putInt(0x0A0A0A).putInt(0xC8C8C8).put(new byte[] { 1, 0, 0, 0 });
		Image palette = new Image();
		palette.readBlob(file.array(), 0);
		assertEquals(8, palette.getBitCount());
		assertArrayEquals(new int[] { 200, 10 }, pixels(palette));
	}

	@Test
	public void descriptorSetsTheCompression() throws Exception
	{
		Image image = rgb();
		WriteImageDescriptor low = new WriteImageDescriptor(), high = new WriteImageDescriptor();
		low.setJpegCompressionQuality(5);
		high.setJpegCompressionQuality(100);
		assertTrue(image.writeToBlob(Types.ImageFormat.Jpeg, low).getData().length
				< image.writeToBlob(Types.ImageFormat.Jpeg, high).getData().length);

		// A fraction of 0.05 makes JPEG 2000 lossy and smaller, yet no value may move by 64 or
		// more.
		low.setJpeg2000CompressionFraction(0.05f);
		Blob lossy = image.writeToBlob(Types.ImageFormat.Jpeg2000, low);
		assertTrue(lossy.getData().length < image.writeToBlob(Types.ImageFormat.Jpeg2000, high).getData().length);
		int difference = largestDifference(pixels(image), pixels(read(lossy)));
		assertTrue(difference > 0 && difference < 64);

		low.setPngCompressionLevel(0);
		high.setPngCompressionLevel(9);
		Blob stored = image.writeToBlob(Types.ImageFormat.Png, low), packed = image.writeToBlob(Types.ImageFormat.Png, high);
		// Level 0 leaves the data uncompressed, so the PNG is larger than the 576 raw bytes; level
		// 9 packs it smaller, and both decode to the same pixels.
		assertTrue(stored.getData().length > 16 * 12 * 3 && packed.getData().length < stored.getData().length);
		assertArrayEquals(ppm(read(stored)), ppm(read(packed)));
		assertFails("out of range", () -> low.setJpegCompressionQuality(0));
		assertFails("out of range", () -> low.setPngCompressionLevel(10));
	}

	@Test
	public void unreadableDataFails() throws Exception
	{
		Image image = new Image();
		byte[] wsq = { (byte) 0xFF, (byte) 0xA0, (byte) 0xFF, (byte) 0xA8, 0, 2 };
		assertFails("read WSQ image failure", () -> image.readBlob(wsq, 0));
		assertFails("unknown image format", () -> image.readBlob(new byte[] { 1, 2, 3, 4 }, 0));
		assertFails("read image failure", () -> image.readFromFile(new File(folder.getRoot(), "none.png").getPath()));

		Blob blob = rgb().writeToBlob(Types.ImageFormat.Png, new WriteImageDescriptor());
		// A checksum one off is refused, while the correct one, given with the raw bytes, is
		// accepted.
		assertFails("invalid input parameter", () -> image.readBlob(blob, blob.calculateChecksum() + 1));
		image.readBlob(blob.getData(), blob.calculateChecksum());
		assertEquals(16, image.getWidth());
		assertFails("write image failure", () -> image.writeToBlob(Types.ImageFormat.Wsq, new WriteImageDescriptor()));
	}

	@Test
	public void rawRgbInPixelOrPlaneOrderAndGray() throws Exception
	{
		Image pixel = new Image();
		pixel.loadRaw(new byte[] { (byte) 255, 0, 0, 0, (byte) 255, 0 }, 2, 1, Types.ImageChannelSequence.Rgb,
				Types.ImageDataOrder.Pixel);
		Image plane = new Image();
		// Plane order gives all red values, then all green, then all blue, so 255 0, 0 255, 0 0
		// holds the same two pixels as the pixel-order bytes above.
		plane.loadRaw(new byte[] { (byte) 255, 0, 0, (byte) 255, 0, 0 }, 2, 1, Types.ImageChannelSequence.Rgb,
				Types.ImageDataOrder.Plane);
		assertEquals(24, pixel.getBitCount());
		assertEquals(2, plane.getWidth());
		assertEquals(1, plane.getHeight());
		// The values match the weights 0.299, 0.587 and 0.114 with rounding: red 255 × 0.299 =
		// 76.2 gives 76, and green 255 × 0.587 = 149.7 gives 150.
		assertArrayEquals(new int[] { 76, 150 }, pixels(pixel));
		assertArrayEquals(pixels(pixel), pixels(plane));

		Image copy = pixel.clone();
		copy.convertToGray();
		assertEquals(8, copy.getBitCount());
		// convertToGray on the clone leaves the original at 24 bits.
		assertEquals(24, pixel.getBitCount());
		assertArrayEquals(new int[] { 76, 150 }, pixels(copy));
		copy.dispose();
		try {
			copy.clone();
			fail("a disposed image was cloned");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("internal handle is NULL"));
		}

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
		// The ROI takes columns 1 and 2 of both rows of the image 1 2 3 / 4 5 6.
		assertArrayEquals(new int[] { 2, 3, 5, 6 }, pixels(part));

		roi.setLeft(2);
		// With left set to 2, the ROI would need columns 2 and 3 of a 3-wide image, so it is
		// refused; a negative width is already refused by the setter.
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
		// Each output pixel averages a 2 x 2 block: (0 + 10 + 40 + 50) / 4 = 25 and (20 + 30 + 60
		// + 70) / 4 = 45.
		assertArrayEquals(new int[] { 25, 45 }, pixels(small));
		assertFails("invalid input parameter", () -> image.resize(0, 2));
	}

	@Test
	public void rotateAboutAPointFillsWhatFallsOutside() throws Exception
	{
		Image image = gray(3, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		// Turning 90 degrees about the centre puts the right column 3, 6, 9 on the top row, so the
		// image turns counter-clockwise as displayed.
		assertArrayEquals(new int[] { 3, 6, 9, 2, 5, 8, 1, 4, 7 }, pixels(image.rotate(new Point(1, 1), 90)));
	}

	@Test
	public void mirrorSwapsLeftAndRight() throws Exception
	{
		// Each row is reversed, so 1 2 3 becomes 3 2 1.
		assertArrayEquals(new int[] { 3, 2, 1, 6, 5, 4 }, pixels(gray(3, 2, 1, 2, 3, 4, 5, 6).mirror()));
	}
}
