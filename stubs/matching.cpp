// Stand-in for the native SDK library: the comparison of two records (passes and scores, as
// ../shared/STANDIN.md says) and the natives of TemplateMatcher (gallery, identification) and
// Verifier.
#include "matching.h"

#include <algorithm>
#include <cmath>

#include "com_galrilin_sdk_foundation_TemplateMatcher.h"
#include "com_galrilin_sdk_foundation_Verifier.h"

namespace standin {

Parameters ConfigurationObj::lookup(int modality, int instance, int algorithm) const {
	auto found = parameters.find(PassKey(modality, instance, algorithm));
	if (found == parameters.end())
		found = parameters.find(PassKey(modality, 0, algorithm));
	return found == parameters.end() ? DefaultParameters : found->second;
}

std::vector<SampleKey> probeSamples(const IdRecordObj &probe, const ProbeDescriptorObj *descriptor) {
	std::vector<SampleKey> keys;
	for (auto &sample : probe.samples) {
		bool picked = !descriptor || descriptor->samples.empty();
		if (!picked)
			for (auto &d : descriptor->samples)
				picked = picked || (d->sampleSet && d->modality == std::get<0>(sample.first) &&
					(d->instance == 0 || d->instance == std::get<1>(sample.first)) && d->sampleId == std::get<2>(sample.first));
		if (picked)
			keys.push_back(sample.first);
	}
	return keys;
}

std::vector<Pass> passesFor(const ConfigurationObj &configuration, const IdRecordObj &probe,
	const std::vector<SampleKey> &samples) {
	if (!configuration.passes.empty())
		return configuration.passes;
	std::set<std::pair<int, int>> held;  // modality, algorithm
	for (auto &key : samples)
		for (auto &block : probe.samples.at(key).blocks)
			held.insert(std::make_pair(std::get<0>(key), block.first));
	std::vector<Pass> passes;
	for (auto &h : held) {
		Pass pass;
		pass.modality = h.first;
		pass.algorithm = h.second;
		passes.push_back(pass);
	}
	return passes;
}

namespace {
// The best dot product of the templates of two blocks; false when they hold none to compare.
bool blockScore(const TemplateBlock &a, const TemplateBlock &b, float &score) {
	bool found = false;
	for (auto &ra : a.raw) {
		Template ta;
		if (!parseTemplate(ra.second, ta))
			continue;
		for (auto &rb : b.raw) {
			Template tb;
			if (!parseTemplate(rb.second, tb) || tb.values.size() != ta.values.size())
				continue;
			float s = dotScore(ta, tb);
			if (!found || s > score)
				score = s;
			found = true;
		}
	}
	return found;
}
}  // namespace

bool comparePass(const IdRecordObj &probe, const std::vector<SampleKey> &samples, const IdRecordObj &gallery,
	const Pass &pass, const ConfigurationObj &configuration, Result &result, float &passScore) {
	bool normalize = configuration.lookup(pass.modality, pass.instance, pass.algorithm)[ParNormalization] >= 0.001f;
	std::map<int, float> instanceBest;
	for (auto &g : gallery.samples) {
		int modality = std::get<0>(g.first), instance = std::get<1>(g.first);
		auto galleryBlock = g.second.blocks.find(pass.algorithm);
		if (modality != pass.modality || (pass.instance != 0 && instance != pass.instance) || galleryBlock == g.second.blocks.end())
			continue;
		bool found = false;
		float best = 0;
		for (auto &key : samples) {
			if (std::get<0>(key) != modality || std::get<1>(key) != instance)
				continue;
			const Sample &p = probe.samples.at(key);
			auto probeBlock = p.blocks.find(pass.algorithm);
			float s;
			if (probeBlock == p.blocks.end() || !blockScore(probeBlock->second, galleryBlock->second, s))
				continue;
			if (normalize)
				s = (s + 1) / 2;
			if (!found || s > best)
				best = s;
			found = true;
		}
		if (!found)
			continue;
		result.modalities[modality].instances[instance].samples[std::get<2>(g.first)].algorithms[pass.algorithm] = best;
		auto ib = instanceBest.find(instance);
		if (ib == instanceBest.end() || best > ib->second)
			instanceBest[instance] = best;
	}
	if (instanceBest.empty())
		return false;
	passScore = 0;
	for (auto &ib : instanceBest)
		passScore += ib.second;
	passScore /= instanceBest.size();
	return true;
}

void finishResult(const IdRecordObj &gallery, Result &result) {
	result.personId = gallery.personId;
	result.transactionId = gallery.transactionId;
	result.sid = gallery.hasSid ? gallery.sid : std::vector<uint8_t>();
	bool firstModality = true;
	for (auto &m : result.modalities) {
		m.second.score = 0;
		for (auto &i : m.second.instances) {
			bool firstSample = true;
			for (auto &s : i.second.samples) {
				bool firstAlgorithm = true;
				for (auto &a : s.second.algorithms) {
					if (firstAlgorithm || a.second > s.second.score)
						s.second.score = a.second;
					firstAlgorithm = false;
				}
				if (firstSample || s.second.score > i.second.score) {
					i.second.score = s.second.score;
					i.second.bestSample = s.first;
				}
				firstSample = false;
			}
			m.second.score += i.second.score;
		}
		if (!m.second.instances.empty())
			m.second.score /= m.second.instances.size();
		if (firstModality || m.second.score > result.score)
			result.score = m.second.score;
		firstModality = false;
	}
}

namespace {
const int FrameGallery = 16;  // frame kind of a gallery file: a list of serialized records

struct MatcherObj : Object {
	std::string storageId, folder;  // an empty folder: the gallery is kept in memory only
	std::map<int64_t, RecordPtr> records;  // by transaction id
	ConfigurationPtr configuration;
	std::string path() const { return folder + "/" + storageId + ".gallery"; }
	const char *kind() const override { return "TemplateMatcher"; }
};

struct VerifierObj : Object {
	std::string pipeline;
	ConfigurationPtr configuration;
	const char *kind() const override { return "Verifier"; }
};

std::vector<uint8_t> serializeGallery(const std::map<int64_t, RecordPtr> &records) {
	std::vector<uint8_t> payload;
	for (auto &r : records) {
		std::vector<uint8_t> data = serializeRecord(*r.second);
		for (int k = 0; k < 4; k++)
			payload.push_back(static_cast<uint8_t>(data.size() >> (8 * k)));
		payload.insert(payload.end(), data.begin(), data.end());
	}
	return frame(FrameGallery, payload);
}

bool parseGallery(const std::vector<uint8_t> &data, std::map<int64_t, RecordPtr> &records, std::string &why) {
	std::vector<uint8_t> payload;
	if (!unframe(data, FrameGallery, payload, why))
		return false;
	for (size_t at = 0; at < payload.size();) {
		if (payload.size() - at < 4)
			return why = "a record's length is cut off at byte " + std::to_string(at), false;
		size_t size = 0;
		for (int k = 0; k < 4; k++)
			size |= static_cast<size_t>(payload[at + k]) << (8 * k);
		at += 4;
		if (payload.size() - at < size)
			return why = "a record of " + std::to_string(size) + " bytes is cut off at byte " + std::to_string(at), false;
		auto record = std::make_shared<IdRecordObj>();
		if (!deserializeRecord(std::vector<uint8_t>(payload.begin() + at, payload.begin() + at + size), *record, why))
			return false;
		at += size;
		records[record->transactionId] = record;
	}
	return true;
}

// Makes records the matcher's gallery, after writing them to its file when it has a folder.
bool store(jlong handle, MatcherObj &matcher, std::map<int64_t, RecordPtr> &records) {
	if (!matcher.folder.empty() && !writeFile(matcher.path(), serializeGallery(records)))
		return fail(handle, errStorageFileWriteFailure, "cannot write the gallery file '" + matcher.path() + "'");
	matcher.records.swap(records);
	return ok(handle);
}

// Adds a copy of the record; with merge, a stored record of the same transaction id takes its
// samples instead.
bool addRecord(jlong handle, jlong recordHandle, bool merge) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	if (!matcher)
		return false;
	auto record = get<IdRecordObj>(recordHandle, handle);
	if (!record)
		return false;
	std::map<int64_t, RecordPtr> records = matcher->records;
	auto stored = records.find(record->transactionId);
	if (stored == records.end()) {
		records[record->transactionId] = std::make_shared<IdRecordObj>(*record);
	} else {
		if (!merge)
			return fail(handle, errCacheTransactionIdNotUnique,
				"transaction id " + std::to_string(record->transactionId) + " is already stored in '" + matcher->storageId + "'");
		auto merged = std::make_shared<IdRecordObj>(*stored->second);
		for (auto &sample : record->samples)
			merged->samples[sample.first] = sample.second;
		stored->second = merged;
	}
	return store(handle, *matcher, records);
}

// The stored record of a transaction id; null (errCacheTransactionIdNotFound recorded) if none.
RecordPtr storedRecord(jlong handle, const MatcherObj &matcher, jlong transactionId) {
	auto found = matcher.records.find(transactionId);
	if (found != matcher.records.end())
		return found->second;
	fail(handle, errCacheTransactionIdNotFound,
		"transaction id " + std::to_string(transactionId) + " is not stored in '" + matcher.storageId + "'");
	return nullptr;
}

// The number of distinct person ids stored.
size_t personCount(const MatcherObj &matcher) {
	std::set<int64_t> persons;
	for (auto &r : matcher.records)
		persons.insert(r.second->personId);
	return persons.size();
}

// How many of a pass's results, sorted best first, it keeps.
size_t keptCount(const std::vector<std::pair<float, int64_t>> &ranked, const Parameters &p, size_t gallerySize) {
	auto atMost = [](double limit, size_t count) { return limit < count ? static_cast<size_t>(limit) : count; };
	size_t count = atMost(p[ParMax], ranked.size());
	count = atMost(std::floor(static_cast<double>(p[ParGlobal]) * gallerySize / 100), count);
	if (p[ParLocal] > 0)
		while (count > 0 && ranked[count - 1].first < ranked[0].first * p[ParLocal] / 100)
			count--;
	return std::max(count, atMost(p[ParMin], ranked.size()));
}

bool byScore(const Result &a, const Result &b) {
	return a.score != b.score ? a.score > b.score : a.transactionId < b.transactionId;
}

// The pass of a pipeline: its algorithm's modality, instance Unknown, the algorithm.
bool pipelinePass(jlong handle, const std::string &pipeline, Pass &pass) {
	pass.algorithm = pipelineAlgorithm(pipeline);
	if (pass.algorithm < 0)
		return fail(handle, errInvalidInputParameter, "unknown pipeline id '" + pipeline + "'");
	pass.modality = algorithmModality(pass.algorithm);
	pass.instance = 0;
	return true;
}

bool configurationOut(JNIEnv *env, jlong handle, const ConfigurationPtr &configuration, jobject out) {
	setLong(env, out, box(configuration));
	return ok(handle);
}
}  // namespace

}  // namespace standin

using namespace standin;

// ---- TemplateMatcher ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsCreateTemplateMatcher(JNIEnv *, jobject, jint) {
	auto matcher = std::make_shared<MatcherObj>();
	matcher->configuration = std::make_shared<ConfigurationObj>();
	return box(matcher);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsDestroyTemplateMatcher(JNIEnv *, jobject, jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherInit(JNIEnv *env, jobject, jlong handle,
	jstring storageId, jstring folderPath, jboolean create) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	if (!matcher)
		return JNI_FALSE;
	matcher->storageId = str(env, storageId);
	matcher->folder = str(env, folderPath);
	matcher->records.clear();
	if (matcher->folder.empty())
		return ok(handle);
	std::vector<uint8_t> data;
	if (!readFile(matcher->path(), data)) {
		if (!create)
			return fail(handle, errCacheStorageNotFound, "no gallery file '" + matcher->path() + "'");
		if (!writeFile(matcher->path(), serializeGallery(matcher->records)))
			return fail(handle, errStorageFileCreateFailure, "cannot create the gallery file '" + matcher->path() + "'");
		return ok(handle);
	}
	std::string why;
	if (!parseGallery(data, matcher->records, why)) {
		matcher->records.clear();
		return fail(handle, errTemplateValidation, "the gallery file '" + matcher->path() + "' is damaged: " + why);
	}
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherIdentify(JNIEnv *, jobject, jlong handle,
	jlong probeRecord, jlong probeDescriptor, jlong listHandle, jlong) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	if (!matcher)
		return JNI_FALSE;
	auto probe = get<IdRecordObj>(probeRecord, handle);
	auto descriptor = probe ? get<ProbeDescriptorObj>(probeDescriptor, handle) : nullptr;
	auto list = descriptor ? get<ResultListObj>(listHandle, handle) : nullptr;
	if (!list)
		return JNI_FALSE;
	const ConfigurationObj &configuration = descriptor->configuration ? *descriptor->configuration : *matcher->configuration;
	std::vector<SampleKey> samples = probeSamples(*probe, descriptor.get());
	std::map<int64_t, Result> compared;  // by transaction id
	std::set<int64_t> kept;
	for (const Pass &pass : passesFor(configuration, *probe, samples)) {
		std::vector<std::pair<float, int64_t>> ranked;  // pass score, transaction id
		for (auto &r : matcher->records) {
			float score;
			if (descriptor->persons.admits(r.second->personId) && descriptor->transactions.admits(r.first) &&
				comparePass(*probe, samples, *r.second, pass, configuration, compared[r.first], score))
				ranked.push_back(std::make_pair(score, r.first));
		}
		std::sort(ranked.begin(), ranked.end(), [](const std::pair<float, int64_t> &a, const std::pair<float, int64_t> &b) {
			return a.first != b.first ? a.first > b.first : a.second < b.second;
		});
		size_t count = keptCount(ranked, configuration.lookup(pass.modality, pass.instance, pass.algorithm), matcher->records.size());
		for (size_t i = 0; i < count; i++)
			kept.insert(ranked[i].second);
	}
	list->results.clear();
	for (int64_t transactionId : kept) {
		finishResult(*matcher->records[transactionId], compared[transactionId]);
		list->results.push_back(compared[transactionId]);
	}
	std::sort(list->results.begin(), list->results.end(), byScore);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherGetConfiguration(JNIEnv *env, jobject,
	jlong handle, jobject hConfig) {
	auto matcher = get<MatcherObj>(handle);
	return matcher ? configurationOut(env, handle, matcher->configuration, hConfig) : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherAdd(JNIEnv *, jobject, jlong handle,
	jlong idRecord, jintArray) {
	return addRecord(handle, idRecord, false);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherAddMerge(JNIEnv *, jobject, jlong handle,
	jlong idRecord, jintArray) {
	return addRecord(handle, idRecord, true);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherGetNumberOfIdRecords(JNIEnv *env, jobject,
	jlong handle, jobject count) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	if (!matcher)
		return JNI_FALSE;
	setInt(env, count, static_cast<jint>(matcher->records.size()));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherGetNumberOfPersons(JNIEnv *env, jobject,
	jlong handle, jobject count) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	if (!matcher)
		return JNI_FALSE;
	setInt(env, count, static_cast<jint>(personCount(*matcher)));
	return ok(handle);
}

// The record is given as a new box holding a copy: changing it leaves the gallery as it is.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherGetIdRecord(JNIEnv *env, jobject,
	jlong handle, jobject record, jlong transactionId) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	RecordPtr stored = matcher ? storedRecord(handle, *matcher, transactionId) : nullptr;
	if (!stored)
		return JNI_FALSE;
	setLong(env, record, box(std::make_shared<IdRecordObj>(*stored)));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherDeleteIdRecord(JNIEnv *, jobject,
	jlong handle, jlong transactionId) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	if (!matcher || !storedRecord(handle, *matcher, transactionId))
		return JNI_FALSE;
	std::map<int64_t, RecordPtr> records = matcher->records;
	records.erase(transactionId);
	return store(handle, *matcher, records);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherDeleteAllIdRecords(JNIEnv *, jobject, jlong handle) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	if (!matcher)
		return JNI_FALSE;
	std::map<int64_t, RecordPtr> records;
	return store(handle, *matcher, records);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherGetMaxTransactionID(JNIEnv *env, jobject,
	jlong handle, jobject transactionId) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	if (!matcher)
		return JNI_FALSE;
	setLong(env, transactionId, matcher->records.empty() ? 0 : matcher->records.rbegin()->first);
	return ok(handle);
}

// CRC-32 over the records' checksums (each four bytes, most significant first) in transaction id order.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherGetMasterChecksum(JNIEnv *env, jobject,
	jlong handle, jobject checksum) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	if (!matcher)
		return JNI_FALSE;
	std::vector<uint8_t> checksums;
	for (auto &r : matcher->records) {
		uint32_t c = recordChecksum(*r.second);
		for (int k = 3; k >= 0; k--)
			checksums.push_back(static_cast<uint8_t>(c >> (8 * k)));
	}
	setLong(env, checksum, static_cast<jlong>(crc32(checksums)));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherGenerateMatcherStatus(JNIEnv *env, jobject,
	jlong handle, jint intensity, jobject blobHandle) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	if (!matcher)
		return JNI_FALSE;
	std::string text = "storage id: " + matcher->storageId + "\nfolder: " +
		(matcher->folder.empty() ? std::string("(none, kept in memory)") : matcher->folder) +
		"\nrecords: " + std::to_string(matcher->records.size()) + "\npersons: " + std::to_string(personCount(*matcher)) + "\n";
	if (intensity > 0)
		for (auto &r : matcher->records)
			text += "record: transaction id " + std::to_string(r.first) + ", person id " + std::to_string(r.second->personId) +
				", samples " + std::to_string(r.second->samples.size()) + "\n";
	auto blob = std::make_shared<BlobObj>();
	blob->data.assign(text.begin(), text.end());
	setLong(env, blobHandle, box(blob));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherGetTransactionIDFromSID(JNIEnv *env, jobject,
	jlong handle, jbyteArray data, jint size, jobject transactionId) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	if (!matcher)
		return JNI_FALSE;
	std::vector<uint8_t> sid = bytes(env, data);
	sid.resize(size);
	for (auto &r : matcher->records)
		if (r.second->hasSid && r.second->sid == sid) {
			setLong(env, transactionId, r.first);
			return ok(handle);
		}
	return fail(handle, errCacheTransactionIdNotFound,
		"no record in '" + matcher->storageId + "' holds the SID of " + std::to_string(size) + " bytes given");
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherGetSIDSize(JNIEnv *env, jobject,
	jlong handle, jobject dataSize) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	if (!matcher)
		return JNI_FALSE;
	size_t longest = 0;
	for (auto &r : matcher->records)
		if (r.second->hasSid)
			longest = std::max(longest, r.second->sid.size());
	setInt(env, dataSize, static_cast<jint>(longest));
	return ok(handle);
}

JNIEXPORT jbyteArray JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherGetSIDFromTransactionID(JNIEnv *env, jobject,
	jlong handle, jlong transactionId, jobject dataSize) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	RecordPtr stored = matcher ? storedRecord(handle, *matcher, transactionId) : nullptr;
	if (!stored)
		return nullptr;
	std::vector<uint8_t> sid = stored->hasSid ? stored->sid : std::vector<uint8_t>();
	setInt(env, dataSize, static_cast<jint>(sid.size()));
	ok(handle);
	return bytes(env, sid);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcher_fbsTemplateMatcherAddMatchingPipeline(JNIEnv *env, jobject,
	jlong handle, jstring id) {
	Guard guard(lock);
	auto matcher = get<MatcherObj>(handle);
	if (!matcher)
		return JNI_FALSE;
	Pass pass;
	if (!pipelinePass(handle, str(env, id), pass))
		return JNI_FALSE;
	matcher->configuration->passes.push_back(pass);
	return ok(handle);
}

// ---- Verifier ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_Verifier_fbsCreateVerifier(JNIEnv *, jobject) {
	auto verifier = std::make_shared<VerifierObj>();
	verifier->configuration = std::make_shared<ConfigurationObj>();
	return box(verifier);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Verifier_fbsDestroyVerifier(JNIEnv *, jobject, jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

// The configuration then holds the pipeline's pass only.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Verifier_fbsVerifierInit(JNIEnv *env, jobject, jlong handle, jstring name) {
	Guard guard(lock);
	auto verifier = get<VerifierObj>(handle);
	if (!verifier)
		return JNI_FALSE;
	std::string pipeline = str(env, name);
	Pass pass;
	if (!pipelinePass(handle, pipeline, pass))
		return JNI_FALSE;
	verifier->pipeline = pipeline;
	verifier->configuration->passes.assign(1, pass);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Verifier_fbsVerifierVerify(JNIEnv *, jobject, jlong handle,
	jlong probeHandle, jlong referenceHandle, jlong resultsHandle, jlong) {
	Guard guard(lock);
	auto verifier = get<VerifierObj>(handle);
	auto probe = verifier ? get<IdRecordObj>(probeHandle, handle) : nullptr;
	auto reference = probe ? get<IdRecordObj>(referenceHandle, handle) : nullptr;
	auto list = reference ? get<ResultListObj>(resultsHandle, handle) : nullptr;
	if (!list)
		return JNI_FALSE;
	if (verifier->configuration->passes.empty())
		return fail(handle, errInvalidInputParameter, "the verifier has no pipeline");
	std::vector<SampleKey> samples = probeSamples(*probe, nullptr);
	Result result;
	bool compared = false;
	for (const Pass &pass : verifier->configuration->passes) {
		float score;
		compared = comparePass(*probe, samples, *reference, pass, *verifier->configuration, result, score) || compared;
	}
	if (!compared)
		return fail(handle, errTemplateMatching, "the probe (transaction id " + std::to_string(probe->transactionId) +
			") and the reference (transaction id " + std::to_string(reference->transactionId) +
			") hold no sample of the same modality and instance with a template of pipeline '" + verifier->pipeline + "'");
	finishResult(*reference, result);
	list->results.assign(1, result);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Verifier_fbsVerifierGetConfiguration(JNIEnv *env, jobject, jlong handle,
	jobject configuration) {
	auto verifier = get<VerifierObj>(handle);
	return verifier ? configurationOut(env, handle, verifier->configuration, configuration) : JNI_FALSE;
}
