package com.galrilin.sdk.foundation;

import static org.junit.Assert.*;

/**
 * Gray test images made in memory and loaded through Image.loadRaw: a canvas of one gray, on which
 * faces (light, shaded from top to bottom, with dark eyes and mouth), dark spots (darkest at their
 * centre) and ridge patterns (fingers) are drawn. Also the tests' one check that a call fails.
 */
final class TestImages
{
	final int width, height;
	final byte[] pixels;

	/** A uniform canvas of the given gray. */
	TestImages(int width, int height, int gray)
	{
		this.width = width;
		this.height = height;
		// The pixels are one byte each, row by row.
		pixels = new byte[width * height];
		// Grays above 127 wrap to negative bytes; get masks them back to 0 to 255.
		java.util.Arrays.fill(pixels, (byte) gray);
	}

	/** A uniform image. */
	static Image uniform(int width, int height, int gray) throws CustomException
	{
		return new TestImages(width, height, gray).image();
	}

	/** An image that is one face: eyes at (rightEyeX, eyeY) and (leftEyeX, eyeY), mouth at (mouthX, mouthY). */
	static Image face(int width, int height, int rightEyeX, int leftEyeX, int eyeY, int mouthX, int mouthY) throws CustomException
	{
		return new TestImages(width, height, 200).drawFace(0, width, rightEyeX, leftEyeX, eyeY, mouthX, mouthY).image();
	}

	/**
	 * A face over the columns left to left + w (full height): light, shaded from 230 at the top to
	 * 180 at the bottom, with dark eyes and a dark mouth at the given canvas positions.
	 */
	TestImages drawFace(int left, int w, int rightEyeX, int leftEyeX, int eyeY, int mouthX, int mouthY)
	{
		for (int y = 0; y < height; y++)
			for (int x = left; x < left + w && x < width; x++)
				set(x, y, 230 - 50 * y / Math.max(1, height - 1));
		// The spot radius is w / 12, but at least 3: 5 for w 64, 16 for w 200.
		int r = Math.max(3, w / 12);
		return spot(rightEyeX, eyeY, r, 20).spot(leftEyeX, eyeY, r, 20).spot(mouthX, mouthY, r, 40);
	}

	/** A dark cone: gray at (x, y), rising to the canvas around it at radius r. */
	TestImages spot(int x, int y, int r, int gray)
	{
		for (int j = y - r; j <= y + r; j++)
			for (int i = x - r; i <= x + r; i++) {
				double d = Math.sqrt((i - x) * (i - x) + (j - y) * (j - y));
				if (d <= r && i >= 0 && j >= 0 && i < width && j < height)
					set(i, j, Math.min(get(i, j), (int) (gray + (get(i, j) - gray) * d / r)));
			}
		return this;
	}

	/** Horizontal ridges of the given period (dark 40 to light 220) over a rectangle, as a finger. */
	TestImages ridges(int left, int top, int w, int h, int period)
	{
		for (int y = top; y < top + h && y < height; y++)
			for (int x = left; x < left + w && x < width; x++)
				set(x, y, (int) (130 + 90 * Math.sin(2 * Math.PI * (y + x / 4) / period)));
		return this;
	}

	int get(int x, int y)
	{
		return pixels[y * width + x] & 0xFF;
	}

	void set(int x, int y, int gray)
	{
		// Values are clamped to 0 to 255 before the byte cast.
		pixels[y * width + x] = (byte) Math.max(0, Math.min(255, gray));
	}

	/** The canvas as a gray Image. */
	Image image() throws CustomException
	{
		Image image = new Image();
		// loadRaw gets a copy, so later drawing on this canvas does not change the array passed.
		image.loadRaw(pixels.clone(), width, height, Types.ImageChannelSequence.Gray, Types.ImageDataOrder.Pixel);
		return image;
	}

	/**
	 * This lets lambdas throw the checked CustomException.
	 */
	interface Call
	{
		void run() throws CustomException;
	}

	/** Checks that the call fails with a CustomException whose text (error name and details) holds expected. */
	static void assertFails(String expected, Call call)
	{
		try {
			call.run();
			// fail throws an AssertionError, which the catch below does not take, so a call that
			// does not fail ends the test.
			fail("no failure: " + expected);
		} catch (CustomException e) {
			// The expected text needs only to be contained, in the error name or the details.
			assertTrue(e.toString(), e.toString().contains(expected));
		}
	}
}
