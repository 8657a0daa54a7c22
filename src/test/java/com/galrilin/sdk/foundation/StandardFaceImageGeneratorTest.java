/*
 * Tests StandardFaceImageGenerator on synthetic faces. It turns a face image into a standard
 * full-frontal or token image, with the eyes at fixed places in the output, and records the eyes
 * as auto landmarks in the output descriptor. Each test sets up a generator in one mode and may
 * tune its full-frontal settings. It then creates an image, computes the crop rectangle or runs
 * the quality checks, and compares the results with numbers worked out from the eye positions.
 */
package com.galrilin.sdk.foundation;

import static com.galrilin.sdk.foundation.TestImages.assertFails;
import static org.junit.Assert.*;

import org.junit.Test;

public class StandardFaceImageGeneratorTest
{
	/** A 200 x 240 face with its eyes 60 apart at (70, 90) and (130, 90). */
	private static Image face() throws CustomException
	{
		return TestImages.face(200, 240, 70, 130, 90, 100, 170);
	}

	private static int gray(Image image, int x, int y) throws CustomException
	{
		// Gray data is row-major with one byte per pixel, and masking with 0xFF turns the signed
		// byte into 0 to 255.
		return image.getRawGrayScaleData()[y * image.getWidth() + x] & 0xFF;
	}

	/** Checks that the descriptor's auto landmarks hold the eyes at the given points, within a pixel. */
	private static void assertEyes(ImageDescriptor descriptor, int rightX, int rightY, int leftX, int leftY) throws CustomException
	{
		LandmarkList eyes = descriptor.getAutoLandmarkList();
		assertEquals(2, eyes.length());
		assertEquals(Types.LandmarkType.RightEye, eyes.getType(0));
		assertEquals(Types.LandmarkType.LeftEye, eyes.getType(1));
		int[] expected = { rightX, rightY, leftX, leftY };
		// Even i checks x and odd i checks y, while i / 2 picks the landmark, so expected runs
		// right eye first, then left eye.
		for (int i = 0; i < 4; i++) {
			Point p = eyes.getPosition(i / 2);
			assertEquals(expected[i], i % 2 == 0 ? p.getX() : p.getY(), 1);
		}
	}

	@Test
	public void faceBecomesFullFrontalImage() throws Exception
	{
		StandardFaceImageGenerator generator = new StandardFaceImageGenerator(Types.StandardFaceImageGenerationMode.FaceIso);
		generator.setFullFrontalTargetWidth(120);
		Image out = new Image();
		ImageDescriptor outDescriptor = new ImageDescriptor(Types.Modality.Unknown);
		// The input descriptor has no landmarks, so the eyes must come from detection; the output
		// descriptor starts as Unknown and is expected to become a frontal face.
		generator.createStandardImage(face(), new ImageDescriptor(Types.Modality.Face), out, outDescriptor,
			Types.StandardFaceImageType.FaceFullFrontal);

		// The crop is 4 x 60 = 240 wide and 240 / 0.75 = 320 high, scaled to 120 x 160: the eyes
		// come 30 apart, centred, at 40% of the height.
		assertEquals(120, out.getWidth());
		assertEquals(160, out.getHeight());
		assertEquals(Types.Modality.Face, outDescriptor.getModality());
		assertEquals(Types.Instance.FaceFrontal, outDescriptor.getInstance());
		// Trace: the crop starts at (-20, -38), so the eye at (70, 90) lies at (90, 128) in the
		// crop and at (45, 64) after halving; x 60, between the eyes, is light skin.
		assertEyes(outDescriptor, 45, 64, 75, 64);
		assertTrue(gray(out, 45, 64) < 60 && gray(out, 75, 64) < 60 && gray(out, 60, 64) > 150);
		// Above the input image the crop is filled white.
		assertEquals(255, gray(out, 60, 5));
		generator.dispose();
	}

	@Test
	public void rolledFaceBecomesTokenWithLevelEyes() throws Exception
	{
		// A face whose eyes (70, 80) and (130, 100) are 63.2 apart, rolled by 18.4 degrees.
		Image rolled = new TestImages(200, 240, 200).drawFace(0, 200, -100, -100, -100, 100, 170)
			.spot(70, 80, 16, 20).spot(130, 100, 16, 20).image();
		StandardFaceImageGenerator generator = new StandardFaceImageGenerator(Types.StandardFaceImageGenerationMode.FaceAnsi);
		Image out = new Image();
		ImageDescriptor outDescriptor = new ImageDescriptor(Types.Modality.Face);
		generator.createStandardImage(rolled, new ImageDescriptor(Types.Modality.Face), out, outDescriptor,
			Types.StandardFaceImageType.FaceToken);

		// The token: 240 x 320, the eyes level, 60 apart around x 120, at y 0.6 x 240 = 144.
		assertEquals(240, out.getWidth());
		assertEquals(320, out.getHeight());
		// The roll is removed, so both eyes share y 144, and their distance is scaled from 63.2
		// down to 60.
		assertEyes(outDescriptor, 90, 144, 150, 144);
		assertTrue(gray(out, 90, 144) < 60 && gray(out, 150, 144) < 60 && gray(out, 120, 144) > 150);
	}

	@Test
	public void cropCoordinatesFollowTheEyes() throws Exception
	{
		StandardFaceImageGenerator generator = new StandardFaceImageGenerator(Types.StandardFaceImageGenerationMode.FaceIso);
		Image image = face();
		ImageDescriptor descriptor = new ImageDescriptor(Types.Modality.Face);
		// Eyes found at (70, 90) and (130, 90): 240 x 320 from (100 - 120, 90 - 0.4 x 320).
		Roi roi = generator.calculateCropCoordinates(image, descriptor);
		assertArrayEquals(new int[] { -20, -38, 240, 320 }, new int[] { roi.getLeft(), roi.getTop(), roi.getWidth(), roi.getHeight() });

		// Manual eyes (60, 100) and (140, 100) are taken over those found; ratio 3 and aspect 1.
		LandmarkList manual = new LandmarkList();
		manual.addFaceLandmark(new Point(60, 100), Types.LandmarkType.RightEye);
		manual.addFaceLandmark(new Point(140, 100), Types.LandmarkType.LeftEye);
		descriptor.setManualLandmarkList(manual);
		// Ratio 3 gives a crop 3 x 80 = 240 wide, and aspect 1 makes it 240 high; the eye centre x
		// stays 100, so left is -20, and top is 100 - 0.4 x 240 = 4.
		generator.setFullFrontalMaxTargetWidthToEyeDistRatio(3);
		generator.setFullFrontalAspectRatio(1);
		roi = generator.calculateCropCoordinates(image, descriptor);
		assertArrayEquals(new int[] { -20, 4, 240, 240 }, new int[] { roi.getLeft(), roi.getTop(), roi.getWidth(), roi.getHeight() });
	}

	@Test
	public void imageChecksGiveAQuality() throws Exception
	{
		StandardFaceImageGenerator generator = new StandardFaceImageGenerator(Types.StandardFaceImageGenerationMode.FaceIso);
		ImageDescriptor descriptor = new ImageDescriptor(Types.Modality.Face);
		// BestPracticeChecks makes performImageChecks fill the descriptor's quality; the raw eye
		// distance is the 60 pixels between the drawn eyes.
		descriptor.setQualityProfile(Types.QualityProfile.BestPracticeChecks);
		generator.performImageChecks(face(), descriptor);
		Quality quality = descriptor.getQuality();
		assertEquals(60, quality.getQualityRawValue(Types.QualityCheckType.EyeDistance), 1);
		assertTrue(quality.getOverallQualityValue() > 0);
	}

	@Test
	public void uniformImageHasNoEyesToFind() throws Exception
	{
		StandardFaceImageGenerator generator = new StandardFaceImageGenerator(Types.StandardFaceImageGenerationMode.FaceIso);
		// A canvas of one gray has no dark spots to find, and the failure details carry the image
		// size.
		assertFails("face detection failed\nDetails: no eyes found in the 200 x 240 image",
			() -> generator.createStandardImage(TestImages.uniform(200, 240, 128), new ImageDescriptor(Types.Modality.Face),
				new Image(), new ImageDescriptor(Types.Modality.Face), Types.StandardFaceImageType.FaceToken));
		// The setter itself refuses an aspect ratio of 0.
		assertFails("(aspect ratio) is not above 0", () -> generator.setFullFrontalAspectRatio(0));
	}
}
