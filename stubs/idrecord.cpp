// Stand-in for the native SDK library: ID records (samples, template blocks, their framed and
// serialized forms) and the natives of IdRecord.
#include "standin.h"

#include <cstdio>
#include <cstring>

#include "com_galrilin_sdk_foundation_IdRecord.h"

namespace standin {

namespace {
// Frame: magic, version (3 bytes), kind (1 byte), payload length (4), payload, CRC-32 (4) of all
// before it. Integers are little-endian; variable fields carry their length before them.
const uint8_t Magic[4] = {'I', 'D', 'R', 'F'};
const uint8_t Version[3] = {8, 5, 3};
const size_t HeaderSize = 12, TrailerSize = 4;

struct Writer {
	std::vector<uint8_t> out;
	void u8(uint8_t v) { out.push_back(v); }
	void u32(uint32_t v) {
		for (int i = 0; i < 4; i++)
			out.push_back(uint8_t(v >> (8 * i)));
	}
	void i64(int64_t v) {
		u32(uint32_t(uint64_t(v)));
		u32(uint32_t(uint64_t(v) >> 32));
	}
	void f32(float v) {
		uint32_t bits;
		std::memcpy(&bits, &v, 4);
		u32(bits);
	}
	void field(const std::vector<uint8_t> &data) {
		u32(uint32_t(data.size()));
		out.insert(out.end(), data.begin(), data.end());
	}
};

// Reads a payload; the first shortfall sets why (what was being read, at which offset).
struct Reader {
	const std::vector<uint8_t> &in;
	std::string &why;
	size_t pos = 0;
	Reader(const std::vector<uint8_t> &data, std::string &text) : in(data), why(text) {}
	bool need(size_t n, const char *what) {
		if (in.size() - pos >= n)
			return true;
		why = std::string("the payload ends inside ") + what + " at offset " + std::to_string(pos) + " of " +
			std::to_string(in.size());
		return false;
	}
	bool u8(uint8_t &v, const char *what) {
		if (!need(1, what))
			return false;
		v = in[pos++];
		return true;
	}
	bool u32(uint32_t &v, const char *what) {
		if (!need(4, what))
			return false;
		v = readU32(&in[pos]);
		pos += 4;
		return true;
	}
	bool i32(int &v, const char *what) {
		uint32_t u;
		if (!u32(u, what))
			return false;
		v = int32_t(u);
		return true;
	}
	bool i64(int64_t &v, const char *what) {
		uint32_t low, high;
		if (!u32(low, what) || !u32(high, what))
			return false;
		v = int64_t(uint64_t(high) << 32 | low);
		return true;
	}
	bool f32(float &v, const char *what) {
		uint32_t bits;
		if (!u32(bits, what))
			return false;
		std::memcpy(&v, &bits, 4);
		return true;
	}
	bool field(std::vector<uint8_t> &data, const char *what) {
		uint32_t size;
		if (!u32(size, what) || !need(size, what))
			return false;
		data.assign(in.begin() + pos, in.begin() + pos + size);
		pos += size;
		return true;
	}
	bool end() {
		if (pos == in.size())
			return true;
		why = std::to_string(in.size() - pos) + " bytes are left over after the payload";
		return false;
	}
};

uint32_t storedCrc(const TemplateBlock &block, int creationType) {
	auto found = block.crc.find(creationType);
	return found != block.crc.end() ? found->second : crc32(block.raw.at(creationType));
}

// Block: count, then per creation type its code, stored CRC-32 and bytes.
void writeBlock(Writer &w, const TemplateBlock &block) {
	w.u32(uint32_t(block.raw.size()));
	for (auto &raw : block.raw) {
		w.u32(uint32_t(raw.first));
		w.u32(storedCrc(block, raw.first));
		w.field(raw.second);
	}
}

bool readBlock(Reader &r, TemplateBlock &block) {
	uint32_t count;
	if (!r.u32(count, "a template block's count"))
		return false;
	for (uint32_t i = 0; i < count; i++) {
		int type;
		uint32_t crc;
		std::vector<uint8_t> data;
		if (!r.i32(type, "a template's creation type") || !r.u32(crc, "a template's CRC-32") ||
			!r.field(data, "a template's bytes"))
			return false;
		block.raw[type].swap(data);
		block.crc[type] = crc;
	}
	return true;
}

// Sample: creation type, quality, count, then per algorithm its code and block.
void writeSample(Writer &w, const Sample &sample) {
	w.u32(uint32_t(sample.creationType));
	w.f32(sample.quality);
	w.u32(uint32_t(sample.blocks.size()));
	for (auto &block : sample.blocks) {
		w.u32(uint32_t(block.first));
		writeBlock(w, block.second);
	}
}

bool readSample(Reader &r, Sample &sample) {
	uint32_t count;
	if (!r.i32(sample.creationType, "a sample's creation type") || !r.f32(sample.quality, "a sample's quality") ||
		!r.u32(count, "a sample's block count"))
		return false;
	for (uint32_t i = 0; i < count; i++) {
		int algorithm;
		if (!r.i32(algorithm, "a block's algorithm") || !readBlock(r, sample.blocks[algorithm]))
			return false;
	}
	return true;
}

std::vector<uint8_t> serializeBlock(const TemplateBlock &block) {
	Writer w;
	writeBlock(w, block);
	return frame(FrameBlock, w.out);
}

bool deserializeBlock(const std::vector<uint8_t> &data, TemplateBlock &block, std::string &why) {
	std::vector<uint8_t> payload;
	if (!unframe(data, FrameBlock, payload, why))
		return false;
	Reader r(payload, why);
	TemplateBlock read;
	if (!readBlock(r, read) || !r.end())
		return false;
	block = read;
	return true;
}
}  // namespace

void setRawTemplate(TemplateBlock &block, int creationType, const std::vector<uint8_t> &data) {
	block.raw[creationType] = data;
	block.crc[creationType] = crc32(data);
}

std::vector<uint8_t> frame(int kind, const std::vector<uint8_t> &payload) {
	Writer w;
	w.out.assign(Magic, Magic + 4);
	w.out.insert(w.out.end(), Version, Version + 3);
	w.u8(uint8_t(kind));
	w.field(payload);
	w.u32(crc32(w.out));
	return w.out;
}

bool unframe(const std::vector<uint8_t> &data, int kind, std::vector<uint8_t> &payload, std::string &why) {
	if (data.size() < HeaderSize + TrailerSize) {
		why = std::to_string(data.size()) + " bytes are too few for a frame (at least " +
			std::to_string(HeaderSize + TrailerSize) + ")";
		return false;
	}
	if (std::memcmp(data.data(), Magic, 4) != 0) {
		why = "the bytes do not start with the magic \"" + std::string(Magic, Magic + 4) + "\"";
		return false;
	}
	uint32_t stored = readU32(&data[data.size() - TrailerSize]), computed = crc32(data.data(), data.size() - TrailerSize);
	if (stored != computed) {
		why = "the bytes are damaged: their CRC-32 is not the one stored";
		return false;
	}
	if (data[7] != kind) {
		why = "the bytes hold a frame of kind " + std::to_string(data[7]) + " where kind " + std::to_string(kind) +
			" is expected";
		return false;
	}
	uint32_t size = readU32(&data[8]);
	if (size != data.size() - HeaderSize - TrailerSize) {
		why = "the payload length " + std::to_string(size) + " does not fit the " + std::to_string(data.size()) +
			" framed bytes";
		return false;
	}
	payload.assign(data.begin() + HeaderSize, data.end() - TrailerSize);
	return true;
}

std::vector<uint8_t> serializeSample(const Sample &sample) {
	Writer w;
	writeSample(w, sample);
	return frame(FrameSample, w.out);
}

bool deserializeSample(const std::vector<uint8_t> &data, Sample &sample, std::string &why) {
	std::vector<uint8_t> payload;
	if (!unframe(data, FrameSample, payload, why))
		return false;
	Reader r(payload, why);
	Sample read;
	if (!readSample(r, read) || !r.end())
		return false;
	sample = read;
	return true;
}

// Record: person id, transaction id, whether a SID is set, the SID, count, then per sample its
// modality, instance, sample id and sample.
std::vector<uint8_t> serializeRecord(const IdRecordObj &record) {
	Writer w;
	w.i64(record.personId);
	w.i64(record.transactionId);
	w.u8(record.hasSid ? 1 : 0);
	w.field(record.sid);
	w.u32(uint32_t(record.samples.size()));
	for (auto &sample : record.samples) {
		w.u32(uint32_t(std::get<0>(sample.first)));
		w.u32(uint32_t(std::get<1>(sample.first)));
		w.i64(std::get<2>(sample.first));
		writeSample(w, sample.second);
	}
	return frame(FrameRecord, w.out);
}

bool deserializeRecord(const std::vector<uint8_t> &data, IdRecordObj &record, std::string &why) {
	std::vector<uint8_t> payload;
	if (!unframe(data, FrameRecord, payload, why))
		return false;
	Reader r(payload, why);
	IdRecordObj read;
	uint8_t hasSid;
	uint32_t count;
	if (!r.i64(read.personId, "the person id") || !r.i64(read.transactionId, "the transaction id") ||
		!r.u8(hasSid, "the SID flag") || !r.field(read.sid, "the SID") || !r.u32(count, "the sample count"))
		return false;
	read.hasSid = hasSid != 0;
	for (uint32_t i = 0; i < count; i++) {
		int modality, instance;
		int64_t sampleId;
		if (!r.i32(modality, "a sample's modality") || !r.i32(instance, "a sample's instance") ||
			!r.i64(sampleId, "a sample's id") || !readSample(r, read.samples[SampleKey(modality, instance, sampleId)]))
			return false;
	}
	if (!r.end())
		return false;
	record.personId = read.personId;
	record.transactionId = read.transactionId;
	record.hasSid = read.hasSid;
	record.sid.swap(read.sid);
	record.samples.swap(read.samples);
	return true;
}

uint32_t recordChecksum(const IdRecordObj &record) {
	std::vector<uint8_t> data = serializeRecord(record);
	return readU32(&data[data.size() - TrailerSize]);
}

namespace {
std::string sampleText(int modality, int instance, jlong sampleId) {
	return "sample " + std::to_string(sampleId) + " of modality " + std::to_string(modality) + ", instance " +
		std::to_string(instance);
}

// The record's sample; null, with errOutOfRange recorded for the handle, when there is none.
// Callers hold the lock while they use it.
Sample *findSample(jlong handle, IdRecordObj &record, int modality, int instance, jlong sampleId) {
	auto found = record.samples.find(SampleKey(modality, instance, sampleId));
	if (found != record.samples.end())
		return &found->second;
	fail(handle, errOutOfRange, "the record has no " + sampleText(modality, instance, sampleId));
	return nullptr;
}

TemplateBlock *findBlock(jlong handle, Sample &sample, int modality, int instance, jlong sampleId, int algorithm) {
	auto found = sample.blocks.find(algorithm);
	if (found != sample.blocks.end())
		return &found->second;
	fail(handle, errOutOfRange, "the " + sampleText(modality, instance, sampleId) + " has no template of algorithm " +
		std::to_string(algorithm));
	return nullptr;
}

// The samples of one modality and instance, in sample id order.
std::vector<int64_t> sampleIds(const IdRecordObj &record, int modality, int instance) {
	std::vector<int64_t> ids;
	for (auto &sample : record.samples)
		if (std::get<0>(sample.first) == modality && std::get<1>(sample.first) == instance)
			ids.push_back(std::get<2>(sample.first));
	return ids;
}

// Loads the record from serialized bytes; errTemplateValidation naming the source when damaged.
jboolean loadRecord(jlong handle, IdRecordObj &record, const std::vector<uint8_t> &data, const std::string &source) {
	std::string why;
	if (!deserializeRecord(data, record, why))
		return fail(handle, errTemplateValidation, source + " holds no valid serialized ID record: " + why);
	return ok(handle);
}

jboolean newBlob(JNIEnv *env, jlong handle, jobject out, const std::vector<uint8_t> &data) {
	auto blob = std::make_shared<BlobObj>();
	blob->data = data;
	setLong(env, out, box(blob));
	return ok(handle);
}
}  // namespace

}  // namespace standin

using namespace standin;

JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsCreateIdRecord(JNIEnv *, jobject) {
	return box(std::make_shared<IdRecordObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsDestroyIdRecord(JNIEnv *, jobject, jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordSerializeIn(JNIEnv *, jobject, jlong handle,
	jlong blobHandle) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	auto blob = record ? get<BlobObj>(blobHandle, handle) : nullptr;
	if (!blob)
		return JNI_FALSE;
	return loadRecord(handle, *record, blob->data, "the blob");
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordReadFromFile(JNIEnv *env, jobject, jlong handle,
	jstring filename) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	std::string path = str(env, filename);
	std::vector<uint8_t> data;
	if (!readFile(path, data))
		return fail(handle, errStorageFileReadFailure, "cannot read the file '" + path + "'");
	return loadRecord(handle, *record, data, "the file '" + path + "'");
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordWriteToFile(JNIEnv *env, jobject, jlong handle,
	jstring filename) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	std::string path = str(env, filename);
	if (!writeFile(path, serializeRecord(*record)))
		return fail(handle, errStorageFileWriteFailure, "cannot write the file '" + path + "'");
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordSerializeOut(JNIEnv *env, jobject, jlong handle,
	jobject blobHandle) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	return newBlob(env, handle, blobHandle, serializeRecord(*record));
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordExistBioRecord(JNIEnv *env, jobject, jlong handle,
	jint modality, jint instance, jobject exists) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	setBool(env, exists, !sampleIds(*record, modality, instance).empty());
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordSetPersonId(JNIEnv *, jobject, jlong handle,
	jlong personId) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	record->personId = personId;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordSetTransactionId(JNIEnv *, jobject, jlong handle,
	jlong transactionId) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	record->transactionId = transactionId;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordGetNumberOfSamples(JNIEnv *env, jobject,
	jlong handle, jint modality, jint instance, jobject number) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	setInt(env, number, jint(sampleIds(*record, modality, instance).size()));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordGetSampleIdByIndex(JNIEnv *env, jobject,
	jlong handle, jint modality, jint instance, jint index, jobject sampleId) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	std::vector<int64_t> ids = sampleIds(*record, modality, instance);
	if (!inRange(handle, index, ids.size(), "samples of modality " + std::to_string(modality) + ", instance " +
			std::to_string(instance)))
		return JNI_FALSE;
	setLong(env, sampleId, ids[index]);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordDeleteSample(JNIEnv *, jobject, jlong handle,
	jint modality, jint instance, jlong sampleId) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record || !findSample(handle, *record, modality, instance, sampleId))
		return JNI_FALSE;
	record->samples.erase(SampleKey(modality, instance, sampleId));
	return ok(handle);
}

// A sample already there under the same key is replaced.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordAddSerializedSample(JNIEnv *, jobject,
	jlong handle, jint modality, jint instance, jlong sampleId, jlong blobHandle) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	auto blob = record ? get<BlobObj>(blobHandle, handle) : nullptr;
	if (!blob)
		return JNI_FALSE;
	Sample sample;
	std::string why;
	if (!deserializeSample(blob->data, sample, why))
		return fail(handle, errTemplateValidation, "the blob holds no valid serialized sample: " + why);
	record->samples[SampleKey(modality, instance, sampleId)] = sample;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordGetSerializedSample(JNIEnv *env, jobject,
	jlong handle, jint modality, jint instance, jlong sampleId, jobject blobHandle) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	Sample *sample = record ? findSample(handle, *record, modality, instance, sampleId) : nullptr;
	if (!sample)
		return JNI_FALSE;
	return newBlob(env, handle, blobHandle, serializeSample(*sample));
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordExistAlgorithmOfSampleId(JNIEnv *env, jobject,
	jlong handle, jint modality, jint instance, jlong sampleId, jint algorithm, jobject exists) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	Sample *sample = record ? findSample(handle, *record, modality, instance, sampleId) : nullptr;
	if (!sample)
		return JNI_FALSE;
	setBool(env, exists, sample->blocks.count(algorithm) > 0);
	return ok(handle);
}

// Like addRawTemplateBlock, this makes the sample when the record has none under the key; its
// creation type is then the block's first one. A block already there for the algorithm is replaced.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordAddSerializedTemplateBlock(JNIEnv *, jobject,
	jlong handle, jint modality, jint instance, jlong sampleId, jint algorithm, jlong blobHandle) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	auto blob = record ? get<BlobObj>(blobHandle, handle) : nullptr;
	if (!blob)
		return JNI_FALSE;
	TemplateBlock block;
	std::string why;
	if (!deserializeBlock(blob->data, block, why))
		return fail(handle, errTemplateValidation, "the blob holds no valid serialized template block: " + why);
	SampleKey key(modality, instance, sampleId);
	if (!record->samples.count(key) && !block.raw.empty())
		record->samples[key].creationType = block.raw.begin()->first;
	record->samples[key].blocks[algorithm] = block;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordGetSerializedTemplateBlock(JNIEnv *env, jobject,
	jlong handle, jint modality, jint instance, jlong sampleId, jint algorithm, jobject blobHandle) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	Sample *sample = record ? findSample(handle, *record, modality, instance, sampleId) : nullptr;
	TemplateBlock *block = sample ? findBlock(handle, *sample, modality, instance, sampleId, algorithm) : nullptr;
	if (!block)
		return JNI_FALSE;
	return newBlob(env, handle, blobHandle, serializeBlock(*block));
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordSetSID(JNIEnv *env, jobject, jlong handle,
	jbyteArray sidData) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	record->sid = bytes(env, sidData);
	record->hasSid = true;
	return ok(handle);
}

JNIEXPORT jbyteArray JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordGetSID(JNIEnv *env, jobject, jlong handle) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return nullptr;
	if (!record->hasSid) {
		fail(handle, errOutOfRange, "no SID is set in the record");
		return nullptr;
	}
	ok(handle);
	return bytes(env, record->sid);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordGetChecksum(JNIEnv *env, jobject, jlong handle,
	jobject checksum) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	setInt(env, checksum, jint(recordChecksum(*record)));
	return ok(handle);
}

// False when the bytes of a template no longer match the CRC-32 stored with them.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordValidate(JNIEnv *env, jobject, jlong handle,
	jobject valid) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	bool matches = true;
	for (auto &sample : record->samples)
		for (auto &block : sample.second.blocks)
			for (auto &crc : block.second.crc) {
				auto raw = block.second.raw.find(crc.first);
				matches = matches && raw != block.second.raw.end() && crc32(raw->second) == crc.second;
			}
	setBool(env, valid, matches);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordToXml(JNIEnv *env, jobject, jlong handle,
	jobject blobHandle) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	std::string xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<IdRecord personId=\"" +
		std::to_string(record->personId) + "\" transactionId=\"" + std::to_string(record->transactionId) + "\"";
	if (record->hasSid) {
		xml += " sid=\"";
		for (uint8_t b : record->sid) {
			char digits[3];
			std::snprintf(digits, sizeof digits, "%02x", b);
			xml += digits;
		}
		xml += "\"";
	}
	xml += ">\n";
	for (auto &sample : record->samples) {
		char quality[32];
		std::snprintf(quality, sizeof quality, "%g", sample.second.quality);
		xml += "\t<Sample modality=\"" + std::to_string(std::get<0>(sample.first)) + "\" instance=\"" +
			std::to_string(std::get<1>(sample.first)) + "\" sampleId=\"" + std::to_string(std::get<2>(sample.first)) +
			"\" creationType=\"" + std::to_string(sample.second.creationType) + "\" quality=\"" + quality + "\">\n";
		for (auto &block : sample.second.blocks)
			xml += "\t\t<Algorithm code=\"" + std::to_string(block.first) + "\"/>\n";
		xml += "\t</Sample>\n";
	}
	xml += "</IdRecord>\n";
	return newBlob(env, handle, blobHandle, std::vector<uint8_t>(xml.begin(), xml.end()));
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordGetPersonId(JNIEnv *env, jobject, jlong handle,
	jobject personId) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	setLong(env, personId, record->personId);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordGetTransactionId(JNIEnv *env, jobject,
	jlong handle, jobject transactionId) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	if (!record)
		return JNI_FALSE;
	setLong(env, transactionId, record->transactionId);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordGetSampleQuality(JNIEnv *env, jobject,
	jlong handle, jint modality, jint instance, jlong sampleId, jobject quality) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	Sample *sample = record ? findSample(handle, *record, modality, instance, sampleId) : nullptr;
	if (!sample)
		return JNI_FALSE;
	setFloat(env, quality, sample->quality);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordIsTemplateCreationType(JNIEnv *env, jobject,
	jlong handle, jint modality, jint instance, jlong sampleId, jint creationType, jobject isRequestedType) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	Sample *sample = record ? findSample(handle, *record, modality, instance, sampleId) : nullptr;
	if (!sample)
		return JNI_FALSE;
	setBool(env, isRequestedType, sample->creationType == creationType);
	return ok(handle);
}

// Makes the sample, of this creation type, when the record has none under the key; a sample that
// is there keeps its creation type and gets (or has replaced) the bytes of this one.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordAddRawTemplateBlock(JNIEnv *, jobject,
	jlong handle, jint modality, jint instance, jlong sampleId, jint algorithm, jint creationType, jlong blobHandle) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	auto blob = record ? get<BlobObj>(blobHandle, handle) : nullptr;
	if (!blob)
		return JNI_FALSE;
	if (blob->data.empty())
		return fail(handle, errInvalidInputParameter, "the blob holds no template bytes");
	SampleKey key(modality, instance, sampleId);
	if (!record->samples.count(key))
		record->samples[key].creationType = creationType;
	setRawTemplate(record->samples[key].blocks[algorithm], creationType, blob->data);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_IdRecord_fbsIdRecordGetRawTemplateBlock(JNIEnv *, jobject,
	jlong handle, jint modality, jint instance, jlong sampleId, jint algorithm, jint creationType, jlong blobHandle) {
	Guard guard(lock);
	auto record = get<IdRecordObj>(handle);
	auto blob = record ? get<BlobObj>(blobHandle, handle) : nullptr;
	Sample *sample = blob ? findSample(handle, *record, modality, instance, sampleId) : nullptr;
	TemplateBlock *block = sample ? findBlock(handle, *sample, modality, instance, sampleId, algorithm) : nullptr;
	if (!block)
		return JNI_FALSE;
	auto raw = block->raw.find(creationType);
	if (raw == block->raw.end())
		return fail(handle, errOutOfRange, "the " + sampleText(modality, instance, sampleId) + " has no template of creation type " +
			std::to_string(creationType) + " for algorithm " + std::to_string(algorithm));
	blob->data = raw->second;
	return ok(handle);
}
