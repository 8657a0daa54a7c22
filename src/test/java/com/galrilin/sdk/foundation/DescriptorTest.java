package com.galrilin.sdk.foundation;

import static org.junit.Assert.*;

import org.junit.Test;

public class DescriptorTest
{
	private static Image image(int width, int height) throws CustomException
	{
		byte[] pixels = new byte[width * height];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = (byte) (i % width * 255 / width);
		Image image = new Image();
		image.loadRaw(pixels, width, height, Types.ImageChannelSequence.Gray, Types.ImageDataOrder.Pixel);
		return image;
	}

	private static ImageDescriptor descriptor(Types.Modality modality, Types.Instance instance) throws CustomException
	{
		ImageDescriptor descriptor = new ImageDescriptor(modality);
		descriptor.setInstance(instance);
		return descriptor;
	}

	private static void assertError(CustomException e, String details)
	{
		assertTrue(e.toString(), e.toString().contains("\nDetails: " + details));
	}

	@Test
	public void manualFaceLandmarksGiveRollAngleAndEyeDistance() throws Exception
	{
		// Eyes marked by hand on a face tilted by atan(30 / 40); the right eye is the image's left.
		LandmarkList marked = new LandmarkList();
		marked.addFaceLandmark(new Point(40, 50), Types.LandmarkType.RightEye);
		marked.addFaceLandmark(new Point(80, 80), Types.LandmarkType.LeftEye);
		ImageDescriptor face = descriptor(Types.Modality.Face, Types.Instance.FaceFrontal);
		face.setManualLandmarkList(marked);

		LandmarkList held = face.getManualLandmarkList();
		assertEquals(36.8699f, held.getRollAngle(), 1e-3f);
		assertEquals(50f, held.getEyeDistance(), 1e-4f);
		assertEquals(0, held.getIrisRadius(1));

		// The descriptor holds the list itself: a mouth added through it is seen by the caller's list.
		held.addFaceLandmark(new Point(60, 110), Types.LandmarkType.MouthCenter);
		held.dispose();
		assertEquals(3, marked.length());
		assertEquals(Types.LandmarkType.MouthCenter, marked.getType(2));
		assertEquals("(60,110)", marked.getPosition(2).toString());

		// A level face, its eyes marked left eye first.
		LandmarkList level = new LandmarkList();
		level.addFaceLandmark(new Point(100, 40), Types.LandmarkType.LeftEye);
		level.addFaceLandmark(new Point(30, 40), Types.LandmarkType.RightEye);
		assertEquals(0f, level.getRollAngle(), 1e-6f);
		assertEquals(70f, level.getEyeDistance(), 1e-6f);
	}

	@Test
	public void collectionFindsTwoSamplesByIndexAndKey() throws Exception
	{
		ImageCollection collection = new ImageCollection();
		assertEquals(Types.Status.Empty, collection.getStatus());

		ImageDescriptor face = descriptor(Types.Modality.Face, Types.Instance.FaceFrontal);
		face.setQualityProfile(Types.QualityProfile.MinChecks);
		ImageDescriptor finger = descriptor(Types.Modality.Fingerprint, Types.Instance.FingerRightIndex);
		finger.setDPI(1000);
		finger.setAlgorithms(new Types.Algorithm[] { Types.Algorithm.FingerL2m, Types.Algorithm.FingerL1v });
		Image faceImage = image(48, 64);
		collection.addImage(11, faceImage, face);
		collection.addImage(7, image(40, 30), finger);
		try {
			faceImage.getWidth();
			fail("the collection did not take over the image");
		} catch (CustomException e) {
			assertTrue(e.toString().contains("internal handle is NULL"));
		}

		assertEquals(2, collection.getSize());
		assertEquals(Types.Modality.Face, collection.getModality(0));
		assertEquals(Types.Instance.FaceFrontal, collection.getInstance(0));
		assertEquals(11, collection.getSampleId(0));
		assertEquals(Types.Modality.Fingerprint, collection.getModality(1));
		assertEquals(Types.Instance.FingerRightIndex, collection.getInstance(1));
		assertEquals(7, collection.getSampleId(1));
		assertEquals(Types.Status.NoTemplatesCreated, collection.getStatus());

		Image faceBack = collection.getImage(Types.Modality.Face, Types.Instance.FaceFrontal, 11);
		assertEquals(48, faceBack.getWidth());
		assertEquals(64, faceBack.getHeight());
		faceBack.dispose();
		assertEquals(40, collection.getImage(Types.Modality.Fingerprint, Types.Instance.FingerRightIndex, 7).getWidth());

		// What template creation reads: the defaults, the values set before adding, and changes
		// made through a descriptor handle the collection gave out.
		ImageDescriptor faceBackDesc = collection.getImageDescriptor(Types.Modality.Face, Types.Instance.FaceFrontal, 11);
		assertEquals(500, faceBackDesc.getDPI());
		assertEquals(Types.QualityProfile.MinChecks, faceBackDesc.getQualityProfile());
		assertEquals(0, faceBackDesc.getAlgorithms().length);
		assertEquals(Types.Status.Empty, faceBackDesc.getStatus());
		assertEquals(0, faceBackDesc.getAutoLandmarkList().length());
		ImageDescriptor fingerBack = collection.getImageDescriptor(Types.Modality.Fingerprint, Types.Instance.FingerRightIndex, 7);
		assertEquals(1000, fingerBack.getDPI());
		assertArrayEquals(new Types.Algorithm[] { Types.Algorithm.FingerL2m, Types.Algorithm.FingerL1v }, fingerBack.getAlgorithms());
		fingerBack.setFingerPalmRotationAngle(new RotationAngle(-15, Types.FingerPalmAngleConfidence.Manual));
		fingerBack.dispose();
		RotationAngle angle = collection.getImageDescriptor(Types.Modality.Fingerprint, Types.Instance.FingerRightIndex, 7)
			.getFingerPalmRotationAngle();
		assertEquals(-15, angle.getAngle().intValue());
		assertEquals(Types.FingerPalmAngleConfidence.Manual, angle.getConfidence());
		collection.dispose();
		assertEquals(Types.Instance.FaceFrontal, faceBackDesc.getInstance());
	}

	@Test
	public void standardFingerTemplateJoinsACollection() throws Exception
	{
		ImageCollection collection = new ImageCollection();
		Blob template = new Blob();
		template.setData(new byte[] { 'F', 'M', 'R', 0, 2, 7 });
		ImageDescriptor thumb = descriptor(Types.Modality.Fingerprint, Types.Instance.FingerLeftThumb);
		collection.addStandardFingerTemplate(3, template, Types.StandardTemplateType.IsoCardCompact, thumb);
		try {
			thumb.getDPI();
			fail("the collection did not take over the descriptor");
		} catch (CustomException e) {
			assertTrue(e.toString().contains("internal handle is NULL"));
		}

		assertEquals(1, collection.getSize());
		assertEquals(Types.Instance.FingerLeftThumb, collection.getInstance(0));
		assertEquals(3, collection.getSampleId(0));
		assertEquals(Types.Status.NoTemplatesCreated, collection.getStatus());
		assertEquals(Types.Modality.Fingerprint,
			collection.getImageDescriptor(Types.Modality.Fingerprint, Types.Instance.FingerLeftThumb, 3).getModality());
		try {
			collection.getImage(Types.Modality.Fingerprint, Types.Instance.FingerLeftThumb, 3);
			fail("a standard template gave an image");
		} catch (CustomException e) {
			assertError(e, "the sample with modality 2, instance 106, sample id 3 is a standard template and holds no image");
		}
	}

	@Test
	public void duplicateSampleIsRefusedAndTakesNothingOver() throws Exception
	{
		ImageCollection collection = new ImageCollection();
		collection.addImage(5, image(20, 20), descriptor(Types.Modality.Iris, Types.Instance.IrisLeft));
		Image second = image(30, 20);
		ImageDescriptor again = descriptor(Types.Modality.Iris, Types.Instance.IrisLeft);
		try {
			collection.addImage(5, second, again);
			fail("a duplicate sample was added");
		} catch (CustomException e) {
			assertError(e, "the collection already holds a sample with modality 3, instance 200, sample id 5");
		}
		assertEquals(1, collection.getSize());
		assertEquals(30, second.getWidth());
		again.setInstance(Types.Instance.IrisRight);
		collection.addImage(5, second, again);
		assertEquals(2, collection.getSize());
	}

	@Test
	public void indexOrKeyOutOfRangeFails() throws Exception
	{
		ImageCollection collection = new ImageCollection();
		collection.addImage(1, image(20, 20), descriptor(Types.Modality.Face, Types.Instance.FaceFrontal));
		try {
			collection.getSampleId(1);
			fail("index 1 of one sample answered");
		} catch (CustomException e) {
			assertTrue(e.toString().contains("ExceptionString: out of range"));
			assertError(e, "index 1 is outside the 1 samples of the collection");
		}
		try {
			collection.getImageDescriptor(Types.Modality.Face, Types.Instance.FaceFrontal, 2);
			fail("an unknown sample id answered");
		} catch (CustomException e) {
			assertError(e, "the collection holds no sample with modality 1, instance 11, sample id 2");
		}
		LandmarkList list = new LandmarkList();
		list.addFaceLandmark(new Point(1, 2), Types.LandmarkType.RightEye);
		try {
			list.getPosition(-1);
			fail("landmark -1 answered");
		} catch (CustomException e) {
			assertError(e, "index -1 is outside the 1 landmarks");
		}
		try {
			new ImageDescriptorList().at(0);
			fail("an empty descriptor list answered");
		} catch (CustomException e) {
			assertError(e, "index 0 is outside the 0 descriptors of the list");
		}
	}

	@Test
	public void missingEyeOrUnsetResultsFail() throws Exception
	{
		LandmarkList list = new LandmarkList();
		list.addFaceLandmark(new Point(30, 40), Types.LandmarkType.RightEye);
		try {
			list.getRollAngle();
			fail("a roll angle without a left eye");
		} catch (CustomException e) {
			assertError(e, "the landmark list lacks an eye landmark");
		}
		try {
			new LandmarkList().getEyeDistance();
			fail("an eye distance without eyes");
		} catch (CustomException e) {
			assertError(e, "the landmark list lacks an eye landmark");
		}

		ImageDescriptor iris = descriptor(Types.Modality.Iris, Types.Instance.IrisRight);
		try {
			iris.getManualLandmarkList();
			fail("a manual landmark list that was never set");
		} catch (CustomException e) {
			assertError(e, "no manual landmark list is set on the descriptor");
		}
		try {
			iris.setDPI(0);
			fail("DPI 0 was accepted");
		} catch (CustomException e) {
			assertError(e, "DPI 0 is not above 0");
		}
		assertEquals(500, iris.getDPI());
		try {
			iris.getIrisOutputISOImage();
			fail("an iris ISO image before template creation");
		} catch (CustomException e) {
			assertTrue(e.toString().contains("ExceptionString: iris ISO image not available"));
		}
	}

	@Test
	public void disposedFingerprintPositionFailsCleanly() throws Exception
	{
		FingerprintPosition position = new FingerprintPosition();
		position.dispose();
		try {
			position.getLeftTop();
			fail("a disposed position answered");
		} catch (CustomException e) {
			assertTrue(e.toString().contains("ExceptionString: invalid handle"));
			assertError(e, "handle 0 is no live FingerprintPosition");
		}
	}
}
