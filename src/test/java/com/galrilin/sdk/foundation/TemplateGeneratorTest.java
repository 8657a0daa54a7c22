/*
 * Tests TemplateGenerator on face, iris and fingerprint images drawn by TestImages. It covers
 * finding landmarks, finding several faces in one image, creating templates from an
 * ImageCollection into an IdRecord, quality values, and round trips through standard finger
 * templates and version export. Template creation also writes back into the collection: each
 * descriptor gets a status, auto landmarks and a quality, and the collection gets an overall
 * status. For that reason the tests read the collection after createTemplates as well as the
 * returned record. Most tests use a face generator that runs FaceL1Jim and FaceHgmPyrBit, and
 * refusals are checked by message text.
 */
package com.galrilin.sdk.foundation;

import static com.galrilin.sdk.foundation.TestImages.assertFails;
import static org.junit.Assert.*;

import org.junit.Test;

public class TemplateGeneratorTest
{
	private static final Types.Modality FACE = Types.Modality.Face;
	private static final Types.Instance FRONTAL = Types.Instance.FaceFrontal;
	private static final Types.Modality FINGER = Types.Modality.Fingerprint;
	private static final Types.Instance INDEX = Types.Instance.FingerRightIndex;
	private static final Types.TemplateCreationType GALLERY = Types.TemplateCreationType.Gallery;

	/** A 64 x 80 face with its eyes at (20, 24) and (44, 24) and its mouth at (32, 56). */
	private static Image face() throws CustomException
	{
		// drawFace gives each spot a radius of max(3, 64 / 12) = 5 pixels.
		return TestImages.face(64, 80, 20, 44, 24, 32, 56);
	}

	private static ImageDescriptor descriptor(Types.Modality modality, Types.Instance instance,
			Types.QualityProfile profile) throws CustomException
	{
		ImageDescriptor descriptor = new ImageDescriptor(modality);
		descriptor.setInstance(instance);
		descriptor.setQualityProfile(profile);
		return descriptor;
	}

	private static TemplateGenerator faceGenerator() throws CustomException
	{
		// Accurate mode with two face algorithms; an image that names other algorithms is expected
		// to get only those of these two it names.
		return new TemplateGenerator(FACE, Types.TemplateCreationMode.Accurate,
				new Types.Algorithm[] { Types.Algorithm.FaceL1Jim, Types.Algorithm.FaceHgmPyrBit }, 1);
	}

	private static void assertAt(LandmarkList list, int index, Types.LandmarkType type, int x, int y) throws CustomException
	{
		assertEquals(type, list.getType(index));
		// Positions pass within one pixel, since a found centre need not hit the drawn one
		// exactly.
		assertEquals(x, list.getPosition(index).getX().intValue(), 1);
		assertEquals(y, list.getPosition(index).getY().intValue(), 1);
	}

	@Test
	public void templatesOfTwoFacesFillTheRecord() throws Exception
	{
		ImageCollection collection = new ImageCollection();
		// With NoChecks on the first image, its status depends on template creation alone.
		collection.addImage(1, face(), descriptor(FACE, FRONTAL, Types.QualityProfile.NoChecks));
		// The second asks for two algorithms, of which the generator has one; its manual eyes
		// give a strong roll, so its checks fail.
		ImageDescriptor second = descriptor(FACE, FRONTAL, Types.QualityProfile.BestPracticeChecks);
		second.setAlgorithms(new Types.Algorithm[] { Types.Algorithm.FaceHgmPyrBit, Types.Algorithm.FaceLfaIlmSb });
		LandmarkList manual = new LandmarkList();
		manual.addFaceLandmark(new Point(20, 10), Types.LandmarkType.RightEye);
		manual.addFaceLandmark(new Point(44, 40), Types.LandmarkType.LeftEye);
		second.setManualLandmarkList(manual);
		collection.addImage(2, face(), second);
		// Before createTemplates runs, the collection reports that no templates were created.
		assertEquals(Types.Status.NoTemplatesCreated, collection.getStatus());

		// Person 77 and transaction 1001 are copied into the record, and both images become
		// samples 1 and 2 of the one frontal instance.
		IdRecord record = faceGenerator().createTemplates(collection, GALLERY, 77, 1001);
		assertEquals(77, record.getPersonId());
		assertEquals(1001, record.getTransactionId());
		assertEquals(2, record.getNumberOfSamples(FACE, FRONTAL));
		assertTrue(record.existAlgorithmOfSampleId(FACE, FRONTAL, 1, Types.Algorithm.FaceL1Jim));
		// Sample 2 named FaceHgmPyrBit and FaceLfaIlmSb, and of these the generator has only
		// FaceHgmPyrBit; so it lacks FaceL1Jim but still gets a template despite its bad quality.
		assertFalse(record.existAlgorithmOfSampleId(FACE, FRONTAL, 2, Types.Algorithm.FaceL1Jim));
		assertTrue(record.existAlgorithmOfSampleId(FACE, FRONTAL, 2, Types.Algorithm.FaceHgmPyrBit));
		assertTrue(record.isTemplateCreationType(FACE, FRONTAL, 2, GALLERY));
		ImageDescriptor first = collection.getImageDescriptor(FACE, FRONTAL, 1);
		assertEquals(Types.Status.TemplateCreationSuccessful, first.getStatus());
		// The first image's auto landmarks come from detection at the drawn right eye.
		assertAt(first.getAutoLandmarkList(), 0, Types.LandmarkType.RightEye, 20, 24);
		second = collection.getImageDescriptor(FACE, FRONTAL, 2);
		assertEquals(Types.Status.BadQuality, second.getStatus());
		// The second image's auto landmarks repeat the manual left eye at (44, 40), not the drawn
		// one at (44, 24).
		assertAt(second.getAutoLandmarkList(), 1, Types.LandmarkType.LeftEye, 44, 40);
		// One bad-quality image makes the whole collection BadQuality, even though the other image
		// succeeded.
		assertEquals(Types.Status.BadQuality, collection.getStatus());
	}

	@Test
	public void landmarksFoundWhereDrawn() throws Exception
	{
		TemplateGenerator generator = faceGenerator();
		ImageDescriptor descriptor = new ImageDescriptor(FACE);
		// Three landmarks are expected, in the order right eye, left eye, mouth.
		generator.findLandmarks(face(), descriptor);
		LandmarkList found = descriptor.getAutoLandmarkList();
		assertEquals(3, found.length());
		assertAt(found, 0, Types.LandmarkType.RightEye, 20, 24);
		assertAt(found, 1, Types.LandmarkType.LeftEye, 44, 24);
		assertAt(found, 2, Types.LandmarkType.MouthCenter, 32, 56);

		// An iris: a dark disc of radius 10 about (30, 26).
		Image eye = new TestImages(64, 48, 200).spot(30, 26, 10, 20).image();
		ImageDescriptor iris = descriptor(Types.Modality.Iris, Types.Instance.IrisLeft, Types.QualityProfile.NoChecks);
		generator.findLandmarks(eye, iris);
		assertAt(iris.getAutoLandmarkList(), 0, Types.LandmarkType.IrisCenter, 30, 26);
		// The radius is accepted within 2 of 5, about half the radius of 10 used to draw the spot.
		int radius = iris.getAutoLandmarkList().getIrisRadius(0);
		assertEquals(5, radius, 2);

		// Its ISO image from template creation: the square about the iris.
		iris.setIrisOutputISOImageType(Types.StandardIrisImageType.CroppedAndMasked);
		ImageCollection collection = new ImageCollection();
		collection.addImage(1, eye, iris);
		new TemplateGenerator("Iris2PiSdk").createTemplates(collection, GALLERY, 1, 1);
		Image iso = collection.getImageDescriptor(Types.Modality.Iris, Types.Instance.IrisLeft, 1).getIrisOutputISOImage();
		// A square centred on the iris pixel and reaching radius pixels to each side, so radius 5
		// gives a side of 11.
		int side = 2 * radius + 1;
		assertEquals(side, iso.getWidth());
		assertEquals(side, iso.getHeight());
	}

	@Test
	public void twoFacesSideBySideFoundAsTwo() throws Exception
	{
		// Two faces 64 wide on one 160 x 80 canvas, over columns 8 to 71 and 88 to 151; the second
		// face's eyes sit lower, at y 30.
		Image image = new TestImages(160, 80, 200).drawFace(8, 64, 28, 52, 24, 40, 56)
				.drawFace(88, 64, 108, 132, 30, 120, 60).image();
		// The faces come back left to right, with landmarks in the coordinates of the whole
		// canvas.
		ImageDescriptorList faces = faceGenerator().findMultipleFaces(image);
		assertEquals(2, faces.length());
		assertAt(faces.at(0).getAutoLandmarkList(), 1, Types.LandmarkType.LeftEye, 52, 24);
		assertAt(faces.at(1).getAutoLandmarkList(), 0, Types.LandmarkType.RightEye, 108, 30);
		// A blank canvas yields an empty list, not an exception.
		assertEquals(0, faceGenerator().findMultipleFaces(TestImages.uniform(160, 80, 200)).length());
	}

	@Test
	public void qualityOfTheChecksAndOfTheModality() throws Exception
	{
		ImageCollection collection = new ImageCollection();
		collection.addImage(1, face(), descriptor(FACE, FRONTAL, Types.QualityProfile.BestPracticeChecks));
		collection.addImage(2, face(), descriptor(FACE, FRONTAL, Types.QualityProfile.NoChecks));
		// Both images go through one createTemplates call, so the modality quality below combines
		// them.
		faceGenerator().createTemplates(collection, GALLERY, 1, 1);

		Quality checked = collection.getImageDescriptor(FACE, FRONTAL, 1).getQuality();
		// Five checks were applied to the checked image, and its overall value is expected to be
		// their mean.
		assertEquals(5, checked.getNumberOfAppliedQualityChecks());
		float sum = 0;
		for (int i = 0; i < 5; i++)
			sum += checked.getQualityValue(checked.getQualityCheckType(i));
		assertEquals(sum / 5, checked.getOverallQualityValue(), 0.01);
		assertTrue(checked.isQualityMetricAvailable(Types.QualityCheckType.PoseRoll));
		assertFalse(checked.isQualityMetricAvailable(Types.QualityCheckType.FingerGoodArea));
		// The raw EyeDistance is the 24 pixels between the drawn eyes, and eyes at one height give
		// a PoseRoll value of 100.
		assertEquals(24, checked.getQualityRawValue(Types.QualityCheckType.EyeDistance), 1);
		assertEquals(100, checked.getQualityValue(Types.QualityCheckType.PoseRoll), 0.01);
		// The quality keeps the 64-wide input image.
		assertEquals(64, checked.getImage().getWidth());

		// NoChecks: nothing applied, the overall value taken from the general checks.
		Quality unchecked = collection.getImageDescriptor(FACE, FRONTAL, 2).getQuality();
		assertEquals(0, unchecked.getNumberOfAppliedQualityChecks());
		assertTrue(unchecked.getOverallQualityValue() > 0);

		// The modality quality averages the two overall values and reports the five checks of the
		// one checked image.
		Quality modality = collection.getModalilityQuality(FACE);
		assertEquals((checked.getOverallQualityValue() + unchecked.getOverallQualityValue()) / 2,
				modality.getOverallQualityValue(), 0.01);
		assertEquals(5, modality.getNumberOfAppliedQualityChecks());
		// Asking for a modality that has no sample in the collection fails.
		assertFails("no sample of modality 3", () -> collection.getModalilityQuality(Types.Modality.Iris));
	}

	@Test
	public void fingerTemplateThroughItsStandardFormComesBack() throws Exception
	{
		ImageCollection collection = new ImageCollection();
		// Ridges of period 7 over a 48 x 80 rectangle at (8, 8), slanted by the x / 4 term.
		Image finger = new TestImages(64, 96, 200).ridges(8, 8, 48, 80, 7).image();
		collection.addImage(3, finger, descriptor(FINGER, INDEX, Types.QualityProfile.NoChecks));
		TemplateGenerator generator = new TemplateGenerator("FingerL2m");
		IdRecord record = generator.createTemplates(collection, GALLERY, 5, 50);
		// The sample is written as an ISO record and fed back as sample 9 of a new collection, and
		// the template made from it must match the original byte for byte.
		Blob standard = generator.convertFingerPalmTemplate(record, INDEX, 3, Types.StandardTemplateType.IsoRecord);

		ImageCollection again = new ImageCollection();
		again.addStandardFingerTemplate(9, standard, Types.StandardTemplateType.IsoRecord,
				descriptor(FINGER, INDEX, Types.QualityProfile.NoChecks));
		IdRecord back = generator.createTemplates(again, GALLERY, 5, 51);
		byte[] template = record.getRawTemplateBlob(FINGER, INDEX, 3, Types.Algorithm.FingerL2m, GALLERY).getData();
		assertArrayEquals(template, back.getRawTemplateBlob(FINGER, INDEX, 9, Types.Algorithm.FingerL2m, GALLERY).getData());
		assertEquals(Types.Status.TemplateCreationSuccessful, again.getStatus());

		// The sample exported to 8.5.3 goes into another record unchanged.
		Blob exported = generator.exportToVersion(record.getSerializedSample(FINGER, INDEX, 3), Types.FndVersion.FndVersion_8_5_3);
		IdRecord copy = new IdRecord();
		copy.addSerializedSample(FINGER, INDEX, 3, exported);
		assertArrayEquals(template, copy.getRawTemplateBlob(FINGER, INDEX, 3, Types.Algorithm.FingerL2m, GALLERY).getData());

		// Another type than the one written gives no template; a missing or face sample none.
		ImageCollection mismatch = new ImageCollection();
		// The same bytes declared as AnsiSimple give no template, so creation fails.
		mismatch.addStandardFingerTemplate(9, standard, Types.StandardTemplateType.AnsiSimple,
				descriptor(FINGER, INDEX, Types.QualityProfile.NoChecks));
		assertFails("template creation failed", () -> generator.createTemplates(mismatch, GALLERY, 5, 52));
		// Only sample 3 was added, so asking for sample 4 fails.
		assertFails("has no sample 4", () -> generator.convertFingerPalmTemplate(record, INDEX, 4,
				Types.StandardTemplateType.IsoRecord));
		ImageCollection faces = new ImageCollection();
		faces.addImage(1, face(), descriptor(FACE, FRONTAL, Types.QualityProfile.NoChecks));
		IdRecord faceRecord = faceGenerator().createTemplates(faces, GALLERY, 1, 1);
		// Conversion takes only finger or palm samples, so the frontal face sample is refused.
		assertFails("not finger or palm", () -> generator.convertFingerPalmTemplate(faceRecord, FRONTAL, 1,
				Types.StandardTemplateType.IsoRecord));
	}

	@Test
	public void refusedAlgorithmsPipelinesAndImages() throws Exception
	{
		// A finger algorithm given to a face generator is refused as soon as the generator is
		// built.
		assertFails("algorithm 152 is not of modality 1", () -> new TemplateGenerator(FACE,
				Types.TemplateCreationMode.Fast, new Types.Algorithm[] { Types.Algorithm.FingerL2m }, 1));
		// FaceL1 is not a known pipeline id, while FaceL1Jim is.
		assertFails("unknown pipeline id 'FaceL1'", () -> new TemplateGenerator("FaceL1"));

		TemplateGenerator generator = faceGenerator();
		// findLandmarks throws on a uniform image, whereas findMultipleFaces returns an empty list
		// for one.
		assertFails("is uniform", () -> generator.findLandmarks(TestImages.uniform(64, 80, 128),
				new ImageDescriptor(FACE)));
		ImageCollection collection = new ImageCollection();
		collection.addImage(1, TestImages.uniform(64, 80, 128), descriptor(FACE, FRONTAL, Types.QualityProfile.NoChecks));
		// A failed creation still marks both the descriptor and the collection with
		// ErrorInTemplateCreation.
		assertFails("template creation failed", () -> generator.createTemplates(collection, GALLERY, 1, 1));
		assertEquals(Types.Status.ErrorInTemplateCreation, collection.getImageDescriptor(FACE, FRONTAL, 1).getStatus());
		assertEquals(Types.Status.ErrorInTemplateCreation, collection.getStatus());
	}
}
