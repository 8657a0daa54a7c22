// Stand-in for the native SDK library: the natives of TemplateGenerator (template creation into an
// IdRecord, landmarks, several faces, standard finger templates, export) and
// ImageCollection.fbsImageCollectionGetModalityQuality. They use the plain engine of engine.cpp.
#include "standin.h"

#include <algorithm>
#include <cmath>

#include "com_galrilin_sdk_foundation_ImageCollection.h"
#include "com_galrilin_sdk_foundation_TemplateGenerator.h"

namespace standin {

namespace {
struct GeneratorObj : Object {
	int modality = ModUnknown, mode = 1, threads = 1;
	std::vector<int> algorithms;
	const char *kind() const override { return "TemplateGenerator"; }
};

const int InstanceFaceFrontal = 11;
enum IrisIsoType { IsoUnCropped = 1, IsoCropped = 3, IsoCroppedAndMasked = 7 };

// A standard template's payload: the standard type, then the template bytes.
std::vector<uint8_t> standardPayload(int standardType, const std::vector<uint8_t> &templateData) {
	std::vector<uint8_t> payload;
	for (int i = 0; i < 4; i++)
		payload.push_back(static_cast<uint8_t>(static_cast<uint32_t>(standardType) >> (8 * i)));
	payload.insert(payload.end(), templateData.begin(), templateData.end());
	return payload;
}

// The template a descriptor's standard template holds; false (with why) when it holds none.
bool standardTemplate(const DescriptorObj &descriptor, Template &t, std::string &why) {
	std::vector<uint8_t> payload;
	if (!unframe(descriptor.standardTemplate, FrameStandard, payload, why))
		return false;
	if (payload.size() < 4) {
		why = "the standard template is too short";
		return false;
	}
	int type = payload[0] | (payload[1] << 8) | (payload[2] << 16) | (payload[3] << 24);
	if (type != descriptor.standardType) {
		why = "the standard template is of type " + std::to_string(type) + ", not " + std::to_string(descriptor.standardType);
		return false;
	}
	if (!parseTemplate(std::vector<uint8_t>(payload.begin() + 4, payload.end()), t)) {
		why = "the standard template holds no template";
		return false;
	}
	return true;
}

// The ISO image of the given type about the iris centre (type None: null).
ImagePtr irisIsoImage(const ImagePtr &image, const Landmark &centre, int type) {
	if (type == IsoUnCropped)
		return std::make_shared<ImageObj>(*image);
	if (type != IsoCropped && type != IsoCroppedAndMasked)
		return nullptr;
	int r = std::max(1, centre.radius);
	int left = std::max(0, centre.x - r), top = std::max(0, centre.y - r);
	int right = std::min(image->width, centre.x + r + 1), bottom = std::min(image->height, centre.y + r + 1);
	ImagePtr iso = cropImage(*image, left, top, right - left, bottom - top);
	if (iso && type == IsoCroppedAndMasked)
		for (int y = 0; y < iso->height; y++)
			for (int x = 0; x < iso->width; x++) {
				double dx = x + left - centre.x, dy = y + top - centre.y;
				if (dx * dx + dy * dy > static_cast<double>(r) * r)
					for (int c = 0; c < iso->channels; c++)
						iso->pixels[(static_cast<size_t>(y) * iso->width + x) * iso->channels + c] = 128;
			}
	return iso;
}

// Templates of one collection sample into the record; false when none could be made.
bool createSampleTemplates(const GeneratorObj &generator, const CollectionSample &sample, int creationType,
	IdRecordObj &record) {
	DescriptorObj &d = *sample.descriptor;
	std::vector<int> algorithms;
	for (int a : generator.algorithms)
		if (d.algorithms.empty() || std::find(d.algorithms.begin(), d.algorithms.end(), a) != d.algorithms.end())
			algorithms.push_back(a);
	Template t;
	bool made = false;
	if (sample.image) {
		d.quality = runQualityChecks(sample.image, d);
		t.quality = d.quality->overall;
		made = computeTemplate(*sample.image, t.values);
		auto landmarks = std::make_shared<LandmarkListObj>();
		if ((d.modality == ModFace || d.modality == ModIris) && descriptorLandmarks(*sample.image, d, true, *landmarks))
			d.autoLandmarks = landmarks;
		if (d.modality == ModIris && d.autoLandmarks && !d.autoLandmarks->items.empty())
			d.irisIsoImage = irisIsoImage(sample.image, d.autoLandmarks->items[0], d.irisIsoType);
	} else if (d.hasStandardTemplate) {
		std::string why;
		made = standardTemplate(d, t, why);
		d.quality = std::make_shared<QualityObj>();
		d.quality->overall = t.quality;
	}
	if (!made || algorithms.empty()) {
		d.status = StErrorInTemplateCreation;
		return false;
	}
	Sample &s = record.samples[SampleKey(d.modality, d.instance, sample.sampleId)];
	s = Sample();
	s.creationType = creationType;
	s.quality = t.quality;
	t.modality = d.modality;
	t.instance = d.instance;
	t.creationType = creationType;
	t.mode = generator.mode;
	for (int a : algorithms) {
		t.algorithm = a;
		s.blocks[a].raw[creationType] = templateBytes(t);
	}
	d.status = d.quality->passed ? StSuccessful : StBadQuality;
	return true;
}
}  // namespace

}  // namespace standin

using namespace standin;

JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_TemplateGenerator_fbsCreateTemplateCreator(JNIEnv *, jobject) {
	return box(std::make_shared<GeneratorObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateGenerator_fbsDestroyTemplateCreator(JNIEnv *, jobject,
	jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateGenerator_fbsTemplateCreatorInit__JII_3III(JNIEnv *env,
	jobject, jlong handle, jint modality, jint mode, jintArray algorithms, jint total, jint threads) {
	auto generator = get<GeneratorObj>(handle);
	if (!generator)
		return JNI_FALSE;
	if (modalityAlgorithms(modality).empty())
		return fail(handle, errInvalidInputParameter, "modality " + std::to_string(modality) + " has no algorithms");
	std::vector<int> codes(total);
	if (total > 0)
		env->GetIntArrayRegion(algorithms, 0, total, codes.data());
	for (int a : codes)
		if (algorithmModality(a) != modality)
			return fail(handle, errInvalidInputParameter, "algorithm " + std::to_string(a) + " is not of modality " +
				std::to_string(modality));
	Guard guard(lock);
	generator->modality = modality;
	generator->mode = mode;
	generator->threads = threads;
	generator->algorithms = codes.empty() ? modalityAlgorithms(modality) : codes;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateGenerator_fbsTemplateCreatorInit__JLjava_lang_String_2(
	JNIEnv *env, jobject, jlong handle, jstring id) {
	auto generator = get<GeneratorObj>(handle);
	if (!generator)
		return JNI_FALSE;
	std::string name = str(env, id);
	int algorithm = pipelineAlgorithm(name);
	if (algorithm < 0)
		return fail(handle, errInvalidInputParameter, "unknown pipeline id '" + name + "'");
	Guard guard(lock);
	generator->modality = algorithmModality(algorithm);
	generator->algorithms.assign(1, algorithm);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateGenerator_fbsTemplateCreatorCreateTemplates(JNIEnv *,
	jobject, jlong handle, jlong collectionHandle, jint creationType, jlong recordHandle, jlong personId, jlong transactionId) {
	auto generator = get<GeneratorObj>(handle);
	if (!generator)
		return JNI_FALSE;
	auto collection = get<CollectionObj>(collectionHandle, handle);
	auto record = collection ? get<IdRecordObj>(recordHandle, handle) : nullptr;
	if (!record)
		return JNI_FALSE;
	Guard guard(lock);
	record->personId = personId;
	record->transactionId = transactionId;
	int samples = 0, made = 0;
	for (const CollectionSample &sample : collection->samples)
		if (sample.descriptor && sample.descriptor->modality == generator->modality) {
			samples++;
			made += createSampleTemplates(*generator, sample, creationType, *record);
		}
	collection->templatesCreated = true;
	if (made == 0)
		return fail(handle, errTemplateCreation, "no template could be made from the " + std::to_string(samples) +
			" samples of modality " + std::to_string(generator->modality) + " in the collection");
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateGenerator_fbsTemplateCreatorFindLandmarks(JNIEnv *,
	jobject, jlong handle, jlong imageHandle, jlong descriptorHandle) {
	if (!get<GeneratorObj>(handle))
		return JNI_FALSE;
	auto image = get<ImageObj>(imageHandle, handle);
	auto descriptor = image ? get<DescriptorObj>(descriptorHandle, handle) : nullptr;
	if (!descriptor)
		return JNI_FALSE;
	Guard guard(lock);
	if (descriptor->modality != ModFace && descriptor->modality != ModIris)
		return fail(handle, errInvalidInputParameter, "landmarks are found for face and iris only, not modality " +
			std::to_string(descriptor->modality));
	auto landmarks = std::make_shared<LandmarkListObj>();
	if (!descriptorLandmarks(*image, *descriptor, false, *landmarks))
		return fail(handle, descriptor->modality == ModFace ? errFaceDetection : errInvalidInputParameter,
			"the image of " + std::to_string(image->width) + " x " + std::to_string(image->height) +
			" pixels is uniform: no landmarks to find");
	descriptor->autoLandmarks = landmarks;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateGenerator_fbsTemplateCreatorConvertFingerPalmTemplate(
	JNIEnv *env, jobject, jlong handle, jlong recordHandle, jint instance, jlong sampleNumber, jlong, jint standardType,
	jobject sampleOut) {
	if (!get<GeneratorObj>(handle))
		return JNI_FALSE;
	auto record = get<IdRecordObj>(recordHandle, handle);
	if (!record)
		return JNI_FALSE;
	Guard guard(lock);
	const Sample *sample = nullptr;
	int otherModality = ModUnknown;
	for (const auto &entry : record->samples)
		if (std::get<1>(entry.first) == instance && std::get<2>(entry.first) == sampleNumber) {
			int modality = std::get<0>(entry.first);
			if (modality == ModFinger || modality == ModPalm)
				sample = &entry.second;
			else
				otherModality = modality;
		}
	std::string which = "sample " + std::to_string(sampleNumber) + " of instance " + std::to_string(instance);
	if (!sample && otherModality != ModUnknown)
		return fail(handle, errInvalidInputParameter, which + " is of modality " + std::to_string(otherModality) +
			", not finger or palm");
	if (!sample)
		return fail(handle, errOutOfRange, "the record has no " + which);
	const std::vector<uint8_t> *data = nullptr;
	for (const auto &block : sample->blocks)
		if (!data && !block.second.raw.empty())
			data = &block.second.raw.begin()->second;
	if (!data)
		return fail(handle, errTemplateCreation, which + " holds no template");
	auto blob = std::make_shared<BlobObj>();
	blob->data = frame(FrameStandard, standardPayload(standardType, *data));
	setLong(env, sampleOut, box(blob));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateGenerator_fbsTemplateCreatorFindMultipleFaces(JNIEnv *,
	jobject, jlong handle, jlong imageHandle, jlong listHandle) {
	if (!get<GeneratorObj>(handle))
		return JNI_FALSE;
	auto image = get<ImageObj>(imageHandle, handle);
	auto list = image ? get<DescriptorListObj>(listHandle, handle) : nullptr;
	if (!list)
		return JNI_FALSE;
	Guard guard(lock);
	ImagePtr gray = toGray(*image);
	list->items.clear();
	for (const auto &region : regionsSideBySide(*gray)) {
		ImagePtr part = cropImage(*gray, region.first, 0, region.second - region.first, gray->height);
		auto landmarks = std::make_shared<LandmarkListObj>();
		if (!part || !findFaceLandmarks(*part, *landmarks))
			continue;
		for (Landmark &l : landmarks->items)
			l.x += region.first;
		auto descriptor = std::make_shared<DescriptorObj>();
		descriptor->modality = ModFace;
		descriptor->instance = InstanceFaceFrontal;
		descriptor->autoLandmarks = landmarks;
		list->items.push_back(descriptor);
	}
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateGenerator_fbsTemplateCreatorExportToVersion(JNIEnv *env,
	jobject, jlong handle, jlong sampleHandle, jint version, jobject sampleOut) {
	if (!get<GeneratorObj>(handle))
		return JNI_FALSE;
	auto in = get<BlobObj>(sampleHandle, handle);
	if (!in)
		return JNI_FALSE;
	Guard guard(lock);
	Sample sample;
	std::string why;
	if (!deserializeSample(in->data, sample, why))
		return fail(handle, errTemplateValidation, "the blob holds no serialized sample: " + why);
	auto blob = std::make_shared<BlobObj>();
	blob->data = serializeSample(sample);
	setLong(env, sampleOut, box(blob));
	return ok(handle);
}

// ---- ImageCollection: the quality over the samples of one modality ----
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageCollection_fbsImageCollectionGetModalityQuality(JNIEnv *env,
	jobject, jlong handle, jint modality, jobject qualityOut) {
	auto collection = get<CollectionObj>(handle);
	if (!collection)
		return JNI_FALSE;
	Guard guard(lock);
	QualityPtr result;
	int count = 0;
	float sum = 0;
	for (const CollectionSample &sample : collection->samples) {
		if (!sample.descriptor || sample.descriptor->modality != modality || !sample.descriptor->quality)
			continue;
		const QualityObj &q = *sample.descriptor->quality;
		if (!result)
			result = std::make_shared<QualityObj>(q);
		result->passed = result->passed && q.passed;
		sum += q.overall;
		count++;
	}
	if (!result)
		return fail(handle, errInvalidInputParameter, "no sample of modality " + std::to_string(modality) +
			" in the collection has a quality");
	result->overall = sum / count;
	setLong(env, qualityOut, box(result));
	return ok(handle);
}
