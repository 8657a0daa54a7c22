/*
 * Tests slap segmentation on synthetic slaps. slap() draws the chosen fingers from the FINGERS
 * table as ridge patches on a white canvas, slapDescriptor() marks the image as a 500 DPI
 * fingerprint with slap quality checks, and assertFinger() compares one output finger with the
 * drawn box. The cases are a full right slap, a left slap and thumbs, a finger given as missing, a
 * three-finger slap that checkQuality refuses but segment still cuts, and an instance that is no
 * slap.
 */
package com.galrilin.sdk.foundation;

import static com.galrilin.sdk.foundation.TestImages.assertFails;
import static org.junit.Assert.*;

import org.junit.Test;

public class FingerprintSegmentorTest
{
	// Four fingers of a right slap on white, from the image's left: left, top, height (40 wide).
	private static final int[][] FINGERS = { { 20, 40, 120 }, { 100, 20, 140 }, { 180, 30, 130 }, { 260, 60, 100 } };

	/** A 320 x 200 slap holding the fingers whose numbers are given. */
	private static Image slap(int... fingers) throws CustomException
	{
		TestImages canvas = new TestImages(320, 200, 255);
		for (int f : fingers)
			canvas.ridges(FINGERS[f][0], FINGERS[f][1], 40, FINGERS[f][2], 8);
		return canvas.image();
	}

	private static ImageDescriptor slapDescriptor(Types.Instance instance) throws CustomException
	{
		ImageDescriptor descriptor = new ImageDescriptor(Types.Modality.Fingerprint);
		descriptor.setInstance(instance);
		descriptor.setDPI(500);
		descriptor.setQualityProfile(Types.QualityProfile.FingerSlapChecks);
		return descriptor;
	}

	/** Checks finger i of the output against the drawn finger f, cut at half the slap's DPI. */
	private static void assertFinger(FingerprintSegmentor.FingerprintSegmentOutput out, int i, int f, Types.Instance instance)
		throws CustomException
	{
		FingerprintPosition position = out.getFingerprintPositions()[i];
		assertEquals(instance, position.getInstance());
		// The corners are inclusive: for finger 1 the box runs from (100,20) to (139,159), that is
		// its left plus 39 and its top plus its height minus 1.
		assertEquals("(" + FINGERS[f][0] + "," + FINGERS[f][1] + ")", position.getLeftTop().toString());
		assertEquals("(" + (FINGERS[f][0] + 39) + "," + (FINGERS[f][1] + FINGERS[f][2] - 1) + ")", position.getRightBottom().toString());
		// Cut at 250 DPI from a 500 DPI slap, each finger image is half its box: a width of 40
		// gives 20, and finger 1's 140 rows give 70.
		assertEquals(20, out.getSlapImages()[i].getWidth());
		assertEquals(FINGERS[f][2] / 2, out.getSlapImages()[i].getHeight());
		assertTrue("quality " + out.getFingerQuality()[i], out.getFingerQuality()[i] > 0 && out.getFingerQuality()[i] <= 100);
	}

	@Test
	public void rightSlapIsCutIntoFourFingers() throws Exception
	{
		FingerprintSegmentor segmentor = new FingerprintSegmentor();
		Image image = slap(0, 1, 2, 3);
		ImageDescriptor descriptor = slapDescriptor(Types.Instance.FingerPlainRightSlap);
		segmentor.checkQuality(image, descriptor);

		// 250 is half the descriptor's 500 DPI, which assertFinger's halved sizes assume.
		FingerprintSegmentor.FingerprintSegmentOutput out = segmentor.segment(image, descriptor, 250, null);
		assertEquals(4, out.getNumFinger());
		// Fingers come back from the image's left in the order index, middle, ring, little.
		Types.Instance[] instances = { Types.Instance.FingerRightIndex, Types.Instance.FingerRightMiddle,
			Types.Instance.FingerRightRing, Types.Instance.FingerRightLittle };
		for (int i = 0; i < 4; i++)
			assertFinger(out, i, i, instances[i]);
		assertEquals(100, out.getConfidence());
		assertEquals(1, out.getHandedness());
		segmentor.dispose();
	}

	@Test
	public void leftSlapAndThumbsRunFromTheImagesLeft() throws Exception
	{
		// Both instances pass segment()'s own instance check, which sizes the output for 4 and 2 fingers.
		FingerprintSegmentor segmentor = new FingerprintSegmentor();
		segmentor.segment(slap(0, 1, 2, 3), slapDescriptor(Types.Instance.FingerPlainLeftSlap), 500, null);
		FingerprintSegmentor.FingerprintSegmentOutput out = segmentor.segment(slap(0, 3),
			slapDescriptor(Types.Instance.FingerPlainThumbs), 500, null);
		assertEquals(2, out.getNumFinger());
	}

	@Test
	public void missingFingerIsLeftOut() throws Exception
	{
		FingerprintSegmentor segmentor = new FingerprintSegmentor();
		ImageDescriptor descriptor = slapDescriptor(Types.Instance.FingerPlainRightSlap);
		FingerprintSegmentor.FingerprintSegmentOutput out = segmentor.segment(slap(0, 1, 3), descriptor, 250,
			new Types.Instance[] { Types.Instance.FingerRightRing });
		// The ring finger is neither drawn nor expected, so three fingers are found, the little
		// finger moves to index 2, and slot 3 holds an empty image of width 0.
		assertEquals(3, out.getNumFinger());
		assertFinger(out, 0, 0, Types.Instance.FingerRightIndex);
		assertFinger(out, 1, 1, Types.Instance.FingerRightMiddle);
		assertFinger(out, 2, 3, Types.Instance.FingerRightLittle);
		assertEquals(0, out.getSlapImages()[3].getWidth());
		assertEquals(100, out.getConfidence());

		// A finger given as missing that the slap shows: more fingers found than expected.
		assertFails("4 fingers found in the slap image, more than the 3 expected",
			() -> segmentor.segment(slap(0, 1, 2, 3), descriptor, 250, new Types.Instance[] { Types.Instance.FingerRightRing }));
	}

	@Test
	public void threeFingerSlapIsRefusedByCheckQuality() throws Exception
	{
		FingerprintSegmentor segmentor = new FingerprintSegmentor();
		Image image = slap(0, 1, 2);
		ImageDescriptor descriptor = slapDescriptor(Types.Instance.FingerPlainRightSlap);
		assertFails("3 fingers found in the slap image, but its instance 113 holds 4", () -> segmentor.checkQuality(image, descriptor));
		// The refused check still records the finger count it found, raw value 3, in the
		// descriptor's quality.
		Quality quality = descriptor.getQuality();
		assertTrue(quality.isQualityMetricAvailable(Types.QualityCheckType.SlapFingerCount));
		assertEquals(3, quality.getQualityRawValue(Types.QualityCheckType.SlapFingerCount), 0);

		// segment() gives the fingers it finds, in order from the left, with less confidence.
		FingerprintSegmentor.FingerprintSegmentOutput out = segmentor.segment(image, descriptor, 250, null);
		assertEquals(3, out.getNumFinger());
		// The third finger from the left is taken as the ring finger, as in a full slap.
		assertFinger(out, 2, 2, Types.Instance.FingerRightRing);
		assertEquals(75, out.getConfidence());
	}

	@Test
	public void instanceThatIsNoSlapIsRefused() throws Exception
	{
		FingerprintSegmentor segmentor = new FingerprintSegmentor();
		Image image = slap(0, 1, 2, 3);
		ImageDescriptor descriptor = slapDescriptor(Types.Instance.FingerRightIndex);
		// segment() and checkQuality() refuse a single-finger instance with different messages.
		assertFails("Descriptor Instance not allowed for segment(): FingerRightIndex",
			() -> segmentor.segment(image, descriptor, 250, null));
		assertFails("descriptor instance 102 is no slap", () -> segmentor.checkQuality(image, descriptor));
	}
}
