/*
 * Tests how image descriptors, landmark lists and image collections hold and share samples. Small
 * gray images from image() and descriptors from descriptor() are added to collections. The tests
 * then check what a collection reports by index and by the key of modality, instance and sample
 * id, and which objects it takes over: an added image or descriptor loses its handle. They also
 * check which objects stay usable after a refused call or a dispose. Error messages are checked by
 * their text through assertFails.
 */
package com.galrilin.sdk.foundation;

import static com.galrilin.sdk.foundation.TestImages.assertFails;
import static org.junit.Assert.*;

import org.junit.Test;

public class DescriptorTest
{
	private static Image image(int width, int height) throws CustomException
	{
		// A horizontal ramp of one byte per pixel: each column's value is column * 255 / width, so
		// with width 48 column 0 is 0 and column 47 is 249, the same on every row.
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
		// The eyes are 40 apart across and 30 apart down, so the roll is atan(30 / 40) = 36.87
		// degrees and the distance is sqrt(40 * 40 + 30 * 30) = 50.
		assertEquals(36.8699f, held.getRollAngle(), 1e-3f);
		assertEquals(50f, held.getEyeDistance(), 1e-4f);

		// The descriptor holds the list itself: a mouth added through it is seen by the caller's list.
		held.addFaceLandmark(new Point(60, 110), Types.LandmarkType.MouthCenter);
		// Disposing the list returned by the getter does not end the list the caller still holds,
		// which now has the mouth at index 2.
		held.dispose();
		assertEquals(3, marked.length());
		assertEquals(Types.LandmarkType.MouthCenter, marked.getType(2));
		assertEquals("(60,110)", marked.getPosition(2).toString());
	}

	@Test
	public void collectionFindsTwoSamplesByIndexAndKey() throws Exception
	{
		ImageCollection collection = new ImageCollection();
		assertEquals(Types.Status.Empty, collection.getStatus());

		ImageDescriptor face = descriptor(Types.Modality.Face, Types.Instance.FaceFrontal);
		ImageDescriptor finger = descriptor(Types.Modality.Fingerprint, Types.Instance.FingerRightIndex);
		finger.setDPI(1000);
		Image faceImage = image(48, 64);
		collection.addImage(11, faceImage, face);
		collection.addImage(7, image(40, 30), finger);
		// addImage takes the image over, so the caller's Image has no handle left afterwards.
		assertFails("internal handle is NULL", () -> faceImage.getWidth());

		assertEquals(2, collection.getSize());
		assertEquals(Types.Modality.Face, collection.getModality(0));
		assertEquals(Types.Instance.FaceFrontal, collection.getInstance(0));
		assertEquals(11, collection.getSampleId(0));
		// The status moves from Empty to NoTemplatesCreated once samples are added.
		assertEquals(Types.Status.NoTemplatesCreated, collection.getStatus());

		// The image is found by its key, and disposing the returned Image still leaves the
		// collection able to answer the next lookup.
		Image faceBack = collection.getImage(Types.Modality.Face, Types.Instance.FaceFrontal, 11);
		assertEquals(48, faceBack.getWidth());
		assertEquals(64, faceBack.getHeight());
		faceBack.dispose();
		assertEquals(40, collection.getImage(Types.Modality.Fingerprint, Types.Instance.FingerRightIndex, 7).getWidth());

		// What template creation reads: the values set before adding.
		ImageDescriptor faceBackDesc = collection.getImageDescriptor(Types.Modality.Face, Types.Instance.FaceFrontal, 11);
		ImageDescriptor fingerBack = collection.getImageDescriptor(Types.Modality.Fingerprint, Types.Instance.FingerRightIndex, 7);
		assertEquals(1000, fingerBack.getDPI());
		fingerBack.dispose();
		// The face descriptor was fetched before the collection is disposed and still answers
		// afterwards.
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
		// As with addImage, adding a standard template takes the descriptor over; the sample holds
		// no image, so getImage on its key fails below.
		assertFails("internal handle is NULL", () -> thumb.getDPI());

		assertEquals(1, collection.getSize());
		assertEquals(Types.Instance.FingerLeftThumb, collection.getInstance(0));
		assertEquals(3, collection.getSampleId(0));
		assertEquals(Types.Status.NoTemplatesCreated, collection.getStatus());
		assertEquals(Types.Modality.Fingerprint,
			collection.getImageDescriptor(Types.Modality.Fingerprint, Types.Instance.FingerLeftThumb, 3).getModality());
		assertFails("the sample with modality 2, instance 106, sample id 3 is a standard template and holds no image",
			() -> collection.getImage(Types.Modality.Fingerprint, Types.Instance.FingerLeftThumb, 3));
	}

	@Test
	public void duplicateSampleIsRefusedAndTakesNothingOver() throws Exception
	{
		ImageCollection collection = new ImageCollection();
		collection.addImage(5, image(20, 20), descriptor(Types.Modality.Iris, Types.Instance.IrisLeft));
		Image second = image(30, 20);
		ImageDescriptor again = descriptor(Types.Modality.Iris, Types.Instance.IrisLeft);
		// The same modality, instance and sample id is refused, and the refused image and
		// descriptor stay live. The image still reports its width, and once the instance is
		// changed to IrisRight both are added under id 5.
		assertFails("the collection already holds a sample with modality 3, instance 200, sample id 5",
			() -> collection.addImage(5, second, again));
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
		// Index 1 is past the only sample, and a key with an unused sample id fails with its own
		// message.
		assertFails("out of range\nDetails: index 1 is outside the 1 samples of the collection", () -> collection.getSampleId(1));
		assertFails("the collection holds no sample with modality 1, instance 11, sample id 2",
			() -> collection.getImageDescriptor(Types.Modality.Face, Types.Instance.FaceFrontal, 2));
	}

	@Test
	public void missingEyeOrUnsetResultsFail() throws Exception
	{
		LandmarkList list = new LandmarkList();
		list.addFaceLandmark(new Point(30, 40), Types.LandmarkType.RightEye);
		// The roll angle needs both eyes, so a list with only the right eye fails.
		assertFails("the landmark list lacks an eye landmark", () -> list.getRollAngle());

		ImageDescriptor iris = descriptor(Types.Modality.Iris, Types.Instance.IrisRight);
		assertFails("no manual landmark list is set on the descriptor", () -> iris.getManualLandmarkList());
		// A DPI of 0 is refused, and the descriptor still reports 500 afterwards.
		assertFails("DPI 0 is not above 0", () -> iris.setDPI(0));
		assertEquals(500, iris.getDPI());
		assertFails("iris ISO image not available", () -> iris.getIrisOutputISOImage());
	}

	@Test
	public void disposedFingerprintPositionFailsCleanly() throws Exception
	{
		FingerprintPosition position = new FingerprintPosition();
		position.dispose();
		// A call on a disposed position fails, and the details report its handle as 0.
		assertFails("invalid handle\nDetails: handle 0 is no live FingerprintPosition", () -> position.getLeftTop());
	}
}
