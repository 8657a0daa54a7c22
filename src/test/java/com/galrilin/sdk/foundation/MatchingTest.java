/*
 * Tests face template matching. Each test turns synthetic faces drawn by TestImages into gallery
 * records through a FaceL1Jim TemplateGenerator, then checks what TemplateMatcher or Verifier
 * returns for a probe. The record helper gives every record one frontal sample, so a probe made
 * from the same FACES entry is expected to rank that entry's record first. The persistence test
 * opens a second matcher, constructed with false, on a JUnit temporary folder so it can read what
 * the first matcher stored. Failures are checked by their message text through
 * TestImages.assertFails.
 */
package com.galrilin.sdk.foundation;

import static com.galrilin.sdk.foundation.TestImages.assertFails;
import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.galrilin.sdk.foundation.Types.Algorithm;
import com.galrilin.sdk.foundation.Types.Instance;
import com.galrilin.sdk.foundation.Types.Modality;

public class MatchingTest
{
	/**
	 * Gives each test a fresh folder that JUnit removes afterwards, so a gallery stored by one
	 * test never reaches another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final Modality FACE = Modality.Face;
	private static final Instance FRONTAL = Instance.FaceFrontal;
	/**
	 * The configuration limits below are keyed by this algorithm together with FACE and
	 * Instance.Unknown.
	 */
	private static final Algorithm JIM = Algorithm.FaceL1Jim;
	// Eyes (right x, left x, y) and mouth (x, y) of four different faces.
	private static final int[][] FACES = {{20, 44, 30, 32, 60}, {14, 50, 24, 32, 66}, {24, 38, 38, 26, 54}, {18, 40, 28, 36, 62}};

	/** A record of one frontal face sample made from face number face. */
	private static IdRecord record(int face, long sampleId, long personId, long transactionId) throws CustomException
	{
		// face indexes FACES, so only 0 to 3 are valid; its five numbers feed TestImages.face as
		// right eye x, left eye x, eye y, mouth x and mouth y on a 64 x 80 canvas.
		int[] f = FACES[face];
		ImageDescriptor descriptor = new ImageDescriptor(FACE);
		descriptor.setInstance(FRONTAL);
		ImageCollection collection = new ImageCollection();
		// The image is stored under sampleId, which later comes back as the result's sample id.
		collection.addImage(sampleId, TestImages.face(64, 80, f[0], f[1], f[2], f[3], f[4]), descriptor);
		return new TemplateGenerator("FaceL1Jim").createTemplates(collection, Types.TemplateCreationType.Gallery, personId, transactionId);
	}

	/** A matcher holding the records of the three faces: person 10 + i, transaction id i + 1. */
	private static TemplateMatcher threeFaces(String path) throws CustomException
	{
		// With false in place of true, the constructor is expected to load an existing gallery,
		// and to fail with storage not found when there is none.
		TemplateMatcher matcher = new TemplateMatcher("faces", path, true);
		// Only faces 0 to 2 are enrolled, so face 3 stays free as a face outside the gallery;
		// transaction ids run 1, 2, 3 and person ids 10, 11, 12.
		for (int i = 0; i < 3; i++)
			matcher.add(record(i, 1, 10 + i, i + 1));
		return matcher;
	}

	private static long[] transactionIds(ResultList results) throws CustomException
	{
		// Keeps the result order, so an array comparison also checks the ranking.
		long[] ids = new long[results.length()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = results.getTransactionId(i);
		return ids;
	}

	@Test
	public void identifyPutsTheRecordOfTheProbeImageFirst() throws Exception
	{
		TemplateMatcher matcher = threeFaces("");
		// The probe is face 1 again under another transaction id, so face 1's record (transaction
		// 2, person 11) should lead with score 1, and the others follow in falling order.
		ResultList results = matcher.identify(record(1, 7, 0, 99), new ProbeDescriptor());

		assertEquals(3, results.length());
		assertEquals(2, results.getTransactionId(0));
		assertEquals(11, results.getPersonId(0));
		float best = results.getScore(0, Modality.Any);
		assertEquals(1f, best, 1e-4f);
		assertTrue(results.getScore(1, Modality.Any) < best);
		assertTrue(results.getScore(2, Modality.Any) <= results.getScore(1, Modality.Any));
		// The leading result holds one frontal instance with sample 1, the sample id that
		// threeFaces gives.
		assertEquals(1, results.getInstanceCount(0, FACE));
		assertEquals(FRONTAL, results.getInstance(0, FACE, 0));
		assertEquals(1, results.getSampleCount(0, FACE, FRONTAL));
		assertEquals(1, results.getSampleId(0, FACE, FRONTAL, 0));
		assertEquals(Long.valueOf(1), results.getBestSampleId(0, FACE, FRONTAL));
		// No SID was set on any record here, so the leading result's SID is empty.
		assertEquals(0, results.getSID(0).length);
	}

	@Test
	public void galleryIsFoundAgainByASecondMatcherOnTheSameFolder() throws Exception
	{
		String path = folder.getRoot().getPath();
		TemplateMatcher first = threeFaces(path);
		byte[] sid = {5, 6, 7};
		// Face 3 under person 10 gives person 10 a second record, transaction 4.
		IdRecord withSid = record(3, 1, 10, 4);
		withSid.setSID(sid);
		first.add(withSid);
		// Transaction 1 already exists, so addMerge adds face 2 as sample 2 of record 1 instead of
		// making a new record; hence two samples are expected below.
		first.addMerge(record(2, 2, 10, 1));
		// Records 1, 3 and 4 remain: three records, persons 10 and 12, and a maximum transaction
		// id of 4.
		first.deleteIdRecord(2);

		TemplateMatcher second = new TemplateMatcher("faces", path, false);
		assertEquals(3, second.getNumberOfIdRecords());
		assertEquals(2, second.getNumberOfPersons());
		assertEquals(4, second.getMaxTransactionId());
		assertEquals(2, second.getIdRecord(1).getNumberOfSamples(FACE, FRONTAL));
		// The master checksum is expected to be a CRC32 over each record's checksum, written as 4
		// big-endian bytes, in ascending transaction order.
		CRC32 crc = new CRC32();
		for (long id : new long[] {1, 3, 4})
			crc.update(ByteBuffer.allocate(4).putInt(second.getIdRecord(id).getChecksum()).array());
		assertEquals(crc.getValue(), second.getMasterChecksum());
		assertEquals(first.getMasterChecksum(), second.getMasterChecksum());
		assertEquals(3, second.getSIDSize());
		// The SID lookup works both ways after reopening, and an identify with face 3 carries that
		// SID on its first result.
		assertEquals(4, second.getTransactionIDFromSID(sid));
		assertArrayEquals(sid, second.getSIDFromTransactionID(4));
		assertArrayEquals(sid, second.identify(record(3, 1, 0, 99), new ProbeDescriptor()).getSID(0));
		String status = second.generateMatcherStatus(1);
		assertTrue(status, status.contains("records: 3") && status.contains("transaction id 4, person id 10"));

		// A third matcher on the same folder sees a maximum transaction id of 0, so the deletion
		// reached the store.
		second.deleteAllIdRecords();
		assertEquals(0, new TemplateMatcher("faces", path, false).getMaxTransactionId());
	}

	@Test
	public void listsAndResultLengthsCutTheResults() throws Exception
	{
		TemplateMatcher matcher = threeFaces("");
		IdRecord probe = record(1, 1, 0, 99);
		ProbeDescriptor descriptor = new ProbeDescriptor();
		// Excluding person 11 drops transaction 2, the probe's own record, and leaves the other
		// two.
		descriptor.setPersonList(Types.ListType.Excudelist, new long[] {11});
		long[] ids = transactionIds(matcher.identify(probe, descriptor));
		assertEquals(2, ids.length);
		assertTrue(ids[0] != 2 && ids[1] != 2);
		descriptor = new ProbeDescriptor();
		// An include list keeps only transaction 3, even though it is not the best match.
		descriptor.setTransactionList(Types.ListType.Incudelist, new long[] {3});
		assertArrayEquals(new long[] {3}, transactionIds(matcher.identify(probe, descriptor)));

		matcher.addMatchingPipeline("FaceL1Jim");
		TemplateMatcherConfiguration configuration = matcher.getConfiguration();
		// A maximum of 1 keeps only the best match, transaction 2.
		configuration.setResultLengthMax(FACE, Instance.Unknown, JIM, 1);
		assertArrayEquals(new long[] {2}, transactionIds(matcher.identify(probe, new ProbeDescriptor())));
		// Two results come back while the maximum is still 1, so the minimum is expected to
		// prevail.
		configuration.setResultLengthMin(FACE, Instance.Unknown, JIM, 2);
		assertEquals(2, matcher.identify(probe, new ProbeDescriptor()).length());
	}

	@Test
	public void verifyScoresARecordAgainstItselfAboveAnother() throws Exception
	{
		Verifier verifier = new Verifier("FaceL1Jim");
		IdRecord a = record(0, 1, 10, 1);
		IdRecord b = record(1, 1, 11, 2);
		// Verifying a against itself gives the reference score that a against face 1 must stay
		// below.
		ResultList self = verifier.verify(a, a);
		ResultList other = verifier.verify(a, b);
		assertEquals(1, other.length());
		assertEquals(11, other.getPersonId(0));
		assertEquals(2, other.getTransactionId(0));
		float r = other.getScore(0, Modality.Any);
		assertTrue(self.getScore(0, Modality.Any) > r);

		// With normalization on, the raw score r is expected to become (r + 1) / 2; a raw 0.4, for
		// example, becomes 0.7.
		verifier.getConfiguration().setNormalization(FACE, Instance.Unknown, JIM, true);
		assertEquals((r + 1) / 2, verifier.verify(a, b).getScore(0, Modality.Any), 1e-6f);
	}

	@Test
	public void errorsReachTheException() throws Exception
	{
		// Every failing call below must leave the matcher as it is, and it still holds one record
		// at the end.
		TemplateMatcher matcher = new TemplateMatcher("faces", "", true);
		IdRecord record = record(0, 1, 10, 1);
		matcher.add(record);
		assertFails("transaction id not unique", () -> matcher.add(record));
		assertFails("transaction id not found", () -> matcher.deleteIdRecord(42));
		assertFails("invalid input parameter", () -> matcher.addMatchingPipeline("FaceNone"));
		// The FingerL2m verifier is given face records, so the matching itself fails.
		assertFails("template matching failed", () -> new Verifier("FingerL2m").verify(record, record));
		// The folder exists but holds no gallery named missing.
		assertFails("storage not found", () -> new TemplateMatcher("missing", folder.getRoot().getPath(), false));
		assertEquals(1, matcher.getNumberOfIdRecords());
	}
}
