/*
 * Tests ID records: their serialized form, file storage, XML and checksum, moving samples and
 * template blocks between records, templates kept per creation type, refusal of damaged bytes and
 * validation of template content. record() builds the same record each time: person 42 with a face
 * and a finger gallery template whose bytes come from pattern(). assertSameRecord() checks a copy
 * against it by checksum, XML and single fields. Expected failures are checked by message text
 * through assertFails.
 */
package com.galrilin.sdk.foundation;

import static com.galrilin.sdk.foundation.TestImages.assertFails;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.galrilin.sdk.foundation.Types.Algorithm;
import com.galrilin.sdk.foundation.Types.Instance;
import com.galrilin.sdk.foundation.Types.Modality;
import com.galrilin.sdk.foundation.Types.TemplateCreationType;

public class IdRecordTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static byte[] pattern(int seed, int size)
	{
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) (seed + 31 * i);
		return data;
	}

	static Blob blob(byte[] data) throws CustomException
	{
		Blob blob = new Blob();
		blob.setData(data);
		return blob;
	}

	static final byte[] FACE = pattern(3, 40), FINGER = pattern(90, 24);

	// Person 42, transaction 7, a SID, a gallery face sample 1 and a gallery finger sample 5.
	static IdRecord record() throws CustomException
	{
		IdRecord record = new IdRecord();
		record.setPersonId(42);
		record.setTransactionId(7);
		record.setSID(new byte[] { 9, 8, 7 });
		record.addRawTemplateBlob(Modality.Face, Instance.FaceFrontal, 1, Algorithm.FaceL1Jim, TemplateCreationType.Gallery, blob(FACE));
		record.addRawTemplateBlob(Modality.Fingerprint, Instance.FingerRightIndex, 5, Algorithm.FingerL2m, TemplateCreationType.Gallery,
			blob(FINGER));
		return record;
	}

	static void assertSameRecord(IdRecord expected, IdRecord actual) throws CustomException
	{
		assertEquals(expected.getChecksum(), actual.getChecksum());
		// Two records count as the same when checksum and XML agree; the raw finger template is
		// also compared byte for byte.
		assertEquals(expected.toXML(), actual.toXML());
		assertEquals(42, actual.getPersonId());
		assertEquals(7, actual.getTransactionId());
		assertArrayEquals(new byte[] { 9, 8, 7 }, actual.getSID());
		assertArrayEquals(FINGER, actual.getRawTemplateBlob(Modality.Fingerprint, Instance.FingerRightIndex, 5, Algorithm.FingerL2m,
			TemplateCreationType.Gallery).getData());
	}

	@Test
	public void recordComesBackFromBlobAndFile() throws Exception
	{
		IdRecord record = record();
		String xml = record.toXML();
		assertTrue(xml, xml.contains("personId=\"42\"") && xml.contains("transactionId=\"7\""));
		// The XML writes the face sample's modality, instance, id and creation type as numbers.
		assertTrue(xml, xml.contains("modality=\"1\" instance=\"11\" sampleId=\"1\" creationType=\"1\""));
		assertTrue(xml, xml.contains("sampleId=\"5\"") && xml.contains("<Algorithm code=\"152\"/>"));

		IdRecord fromBlob = new IdRecord();
		// serializeOut gives a Blob that serializeIn on an empty record turns back into the same
		// record.
		fromBlob.serializeIn(record.serializeOut());
		assertSameRecord(record, fromBlob);

		File file = new File(folder.getRoot(), "record.bin");
		record.writeToFile(file.getPath());
		IdRecord fromFile = new IdRecord();
		fromFile.readFromFile(file.getPath());
		assertSameRecord(record, fromFile);

		// The checksum follows the content (a CRC-32 over the whole framed bytes would not).
		fromFile.setPersonId(43);
		assertNotEquals(record.getChecksum(), fromFile.getChecksum());
	}

	@Test
	public void sampleAndTemplateBlockMoveToAnotherRecord() throws Exception
	{
		IdRecord record = record();
		Blob sample = record.getSerializedSample(Modality.Face, Instance.FaceFrontal, 1);
		IdRecord other = new IdRecord();
		// The serialized face sample is added under the new sample id 9 and brings its FaceL1Jim
		// template with it, but no template of another algorithm.
		other.addSerializedSample(Modality.Face, Instance.FaceFrontal, 9, sample);
		assertArrayEquals(sample.getData(), other.getSerializedSample(Modality.Face, Instance.FaceFrontal, 9).getData());
		assertTrue(other.existAlgorithmOfSampleId(Modality.Face, Instance.FaceFrontal, 9, Algorithm.FaceL1Jim));
		assertFalse(other.existAlgorithmOfSampleId(Modality.Face, Instance.FaceFrontal, 9, Algorithm.FaceHgmPyrBit));

		// A block added where the record has no such sample makes the sample.
		Blob block = record.getSerializedTemplateBlock(Modality.Fingerprint, Instance.FingerRightIndex, 5, Algorithm.FingerL2m);
		other.addSerializedTemplateBlock(Modality.Fingerprint, Instance.FingerRightIndex, 2, Algorithm.FingerL2m, block);
		assertArrayEquals(FINGER, other.getRawTemplateBlob(Modality.Fingerprint, Instance.FingerRightIndex, 2, Algorithm.FingerL2m,
			TemplateCreationType.Gallery).getData());
		// The sample made from the block takes on the block's Gallery creation type.
		assertTrue(other.isTemplateCreationType(Modality.Fingerprint, Instance.FingerRightIndex, 2, TemplateCreationType.Gallery));

		// A serialized form is refused where another kind is expected.
		assertFails("a frame of kind 3 where kind 2 is expected",
			() -> other.addSerializedSample(Modality.Face, Instance.FaceFrontal, 4, block));
	}

	@Test
	public void rawTemplateBlocksByCreationType() throws Exception
	{
		IdRecord record = record();
		byte[] probe = pattern(50, 16);
		// Sample 1 already has a Gallery template for FaceL1Jim; the Probe template is stored
		// beside it, and each is fetched by its creation type.
		record.addRawTemplateBlob(Modality.Face, Instance.FaceFrontal, 1, Algorithm.FaceL1Jim, TemplateCreationType.Probe, blob(probe));
		assertArrayEquals(FACE, record.getRawTemplateBlob(Modality.Face, Instance.FaceFrontal, 1, Algorithm.FaceL1Jim,
			TemplateCreationType.Gallery).getData());
		assertArrayEquals(probe, record.getRawTemplateBlob(Modality.Face, Instance.FaceFrontal, 1, Algorithm.FaceL1Jim,
			TemplateCreationType.Probe).getData());
		assertFails("has no template of creation type 2 for algorithm 152", () -> record.getRawTemplateBlob(Modality.Fingerprint,
			Instance.FingerRightIndex, 5, Algorithm.FingerL2m, TemplateCreationType.Probe));

		// The sample keeps the creation type it was made with.
		record.addRawTemplateBlob(Modality.Iris, Instance.IrisLeft, 3, Algorithm.Iris2PiSdk, TemplateCreationType.Probe, blob(probe));
		// Adding a Probe template does not change sample 1's creation type, while a sample first
		// made by a Probe template is a Probe sample.
		assertFalse(record.isTemplateCreationType(Modality.Face, Instance.FaceFrontal, 1, TemplateCreationType.Probe));
		assertTrue(record.isTemplateCreationType(Modality.Iris, Instance.IrisLeft, 3, TemplateCreationType.Probe));
		assertFalse("an answer was written into the shared Boolean.FALSE", Boolean.valueOf(false));

		// An empty blob is refused as a template.
		assertFails("the blob holds no template bytes", () -> record.addRawTemplateBlob(Modality.Face, Instance.FaceFrontal, 1,
			Algorithm.FaceL1Jim, TemplateCreationType.Probe, blob(new byte[0])));
	}

	@Test
	public void damagedSerializedBytesAreRefused() throws Exception
	{
		IdRecord record = record();
		byte[] good = record.serializeOut().getData();
		IdRecord target = new IdRecord();
		int empty = target.getChecksum();

		byte[] flipped = good.clone();
		// One bit flipped halfway through the bytes is reported as damage.
		flipped[good.length / 2] ^= 0x10;
		assertFails("template validation failed\nDetails: the blob holds no valid serialized ID record: the bytes are damaged",
			() -> target.serializeIn(blob(flipped)));
		assertFails("10 bytes are too few", () -> target.serializeIn(blob(Arrays.copyOf(good, 10))));
		// Neither refused call may change the target, so its checksum stays that of an empty
		// record.
		assertEquals("a refused record changed the target", empty, target.getChecksum());
	}

	@Test
	public void validateFindsTemplateBytesThatNoLongerMatch() throws Exception
	{
		IdRecord record = record();
		assertTrue(record.validate());

		// Bytes whose frame is whole again but whose finger template was changed.
		byte[] data = record.serializeOut().getData();
		// Locates the finger template's bytes in the serialized record so that one of them can be
		// changed.
		int at = indexOf(data, FINGER);
		assertTrue(at > 0);
		data[at + 3] ^= 0x01;
		CRC32 crc = new CRC32();
		// The last 4 bytes hold a CRC-32 of all the bytes before them. Recomputing it and writing
		// it low byte first makes serializeIn accept the changed bytes, so only validate() can
		// find the change. For a CRC of 0x11223344 the tail becomes 44 33 22 11.
		crc.update(data, 0, data.length - 4);
		long value = crc.getValue();
		for (int i = 0; i < 4; i++)
			data[data.length - 4 + i] = (byte) (value >> (8 * i));
		IdRecord changed = new IdRecord();
		changed.serializeIn(blob(data));
		assertFalse(changed.validate());
	}

	static int indexOf(byte[] data, byte[] part)
	{
		// A plain search from the start, returning the first offset where part matches, or -1 if
		// there is none; a part longer than data also gives -1.
		for (int i = 0; i + part.length <= data.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part))
				return i;
		return -1;
	}

	@Test
	public void samplesByIndexAndWhatIsNotThere() throws Exception
	{
		IdRecord record = record();
		record.addRawTemplateBlob(Modality.Face, Instance.FaceFrontal, -4, Algorithm.FaceL1Jim, TemplateCreationType.Gallery, blob(FACE));
		assertEquals(2, record.getNumberOfSamples(Modality.Face, Instance.FaceFrontal));
		// Index 0 holds sample -4 even though it was added after sample 1, so the index does not
		// follow the order of adding.
		assertEquals(-4, record.getSampleIdByIndex(Modality.Face, Instance.FaceFrontal, 0));
		assertEquals(1, record.getSampleIdByIndex(Modality.Face, Instance.FaceFrontal, 1));
		assertFails("index 2 is outside the 2 samples of modality 1, instance 11",
			() -> record.getSampleIdByIndex(Modality.Face, Instance.FaceFrontal, 2));

		record.deleteSample(Modality.Fingerprint, Instance.FingerRightIndex, 5);
		// Deleting the only finger sample leaves no record for that modality and instance.
		assertFalse(record.existBioRecord(Modality.Fingerprint, Instance.FingerRightIndex));
		assertTrue(record.existBioRecord(Modality.Face, Instance.FaceFrontal));
		String missing = "the record has no sample 5 of modality 2, instance 102";
		assertFails(missing, () -> record.deleteSample(Modality.Fingerprint, Instance.FingerRightIndex, 5));
		assertFails("has no template of algorithm 21", () -> record.getSerializedTemplateBlock(Modality.Face, Instance.FaceFrontal, 1,
			Algorithm.FaceHgmPyrBit));
		// A new record has no SID, and reading it fails rather than giving an empty array.
		assertFails("no SID is set in the record", () -> new IdRecord().getSID());
		String absent = new File(folder.getRoot(), "absent.bin").getPath();
		assertFails("storage file read failure\nDetails: cannot read the file '" + absent + "'", () -> record.readFromFile(absent));
	}
}
