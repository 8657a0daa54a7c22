// Stand-in for the native SDK library: the natives of ImageDescriptor, LandmarkList,
// ImageDescriptorList, FingerprintPosition and ImageCollection (sample descriptions and the
// collections that template creation reads).
#include "standin.h"

#include <algorithm>

#include "com_galrilin_sdk_foundation_FingerprintPosition.h"
#include "com_galrilin_sdk_foundation_ImageCollection.h"
#include "com_galrilin_sdk_foundation_ImageDescriptor.h"
#include "com_galrilin_sdk_foundation_ImageDescriptorList.h"
#include "com_galrilin_sdk_foundation_LandmarkList.h"

using namespace standin;

namespace {

// Sets or gets one int field of the descriptor.
jboolean setField(jlong handle, int DescriptorObj::*field, jint value) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	(*descriptor).*field = value;
	return ok(handle);
}

jboolean getField(JNIEnv *env, jlong handle, int DescriptorObj::*field, jobject out) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	setInt(env, out, (*descriptor).*field);
	return ok(handle);
}

jboolean result(bool success) {
	return success ? JNI_TRUE : JNI_FALSE;
}

// ---- Landmarks ----
// Roll angle and eye distance of the list (eyeGeometry); false (recorded for handle) when an eye is missing.
bool eyes(jlong handle, const LandmarkListObj &list, float &roll, float &distance) {
	if (eyeGeometry(list, roll, distance))
		return true;
	return fail(handle, errInvalidInputParameter, "the landmark list lacks an eye landmark");
}

// ---- Collections ----
CollectionSample *findSample(CollectionObj &collection, int modality, int instance, int64_t sampleId) {
	for (CollectionSample &sample : collection.samples)
		if (sample.descriptor->modality == modality && sample.descriptor->instance == instance && sample.sampleId == sampleId)
			return &sample;
	return nullptr;
}

std::string sampleKey(int modality, int instance, int64_t sampleId) {
	return "modality " + std::to_string(modality) + ", instance " + std::to_string(instance) + ", sample id " +
		std::to_string(sampleId);
}

// Takes over the image (withImage; else the descriptor must carry a standard template) and the
// descriptor: the collection keeps their objects and the boxes are deleted, since Java zeroes its
// wrappers after the call. A sample key already in the collection fails, and then nothing is
// taken over.
bool addSample(jlong handle, jlong sampleId, bool withImage, jlong imageHandle, jlong descriptorHandle) {
	Guard guard(lock);
	auto collection = get<CollectionObj>(handle);
	if (!collection)
		return false;
	ImagePtr image;
	if (withImage && !(image = get<ImageObj>(imageHandle, handle)))
		return false;
	auto descriptor = get<DescriptorObj>(descriptorHandle, handle);
	if (!descriptor)
		return false;
	if (!image && !descriptor->hasStandardTemplate)
		return fail(handle, errInvalidInputParameter, "the descriptor of sample id " + std::to_string(sampleId) +
			" carries no standard template");
	if (findSample(*collection, descriptor->modality, descriptor->instance, sampleId))
		return fail(handle, errInvalidInputParameter, "the collection already holds a sample with " +
			sampleKey(descriptor->modality, descriptor->instance, sampleId));
	collection->samples.push_back(CollectionSample{sampleId, image, descriptor});
	if (withImage)
		unbox(imageHandle);
	unbox(descriptorHandle);
	return ok(handle);
}

}  // namespace

// ---- ImageDescriptor ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsCreateImageDescriptor(JNIEnv *, jobject) {
	return box(std::make_shared<DescriptorObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsDestroyImageDescriptor(JNIEnv *, jobject, jlong handle) {
	return result(unbox(handle));
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetModality(JNIEnv *, jobject,
	jlong handle, jint modality) {
	return setField(handle, &DescriptorObj::modality, modality);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetModality(JNIEnv *env, jobject,
	jlong handle, jobject modality) {
	return getField(env, handle, &DescriptorObj::modality, modality);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetInstance(JNIEnv *, jobject,
	jlong handle, jint instance) {
	return setField(handle, &DescriptorObj::instance, instance);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetInstance(JNIEnv *env, jobject,
	jlong handle, jobject instance) {
	return getField(env, handle, &DescriptorObj::instance, instance);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetDPI(JNIEnv *, jobject,
	jlong handle, jint dpi) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	if (dpi <= 0)
		return fail(handle, errInvalidInputParameter, "DPI " + std::to_string(dpi) + " is not above 0");
	descriptor->dpi = dpi;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetDPI(JNIEnv *env, jobject,
	jlong handle, jobject dpi) {
	return getField(env, handle, &DescriptorObj::dpi, dpi);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetMaxMinutiaCount(JNIEnv *, jobject,
	jlong handle, jint count) {
	return setField(handle, &DescriptorObj::maxMinutiaCount, count);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetMaxMinutiaCount(JNIEnv *env, jobject,
	jlong handle, jobject count) {
	return getField(env, handle, &DescriptorObj::maxMinutiaCount, count);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetImpressionType(JNIEnv *, jobject,
	jlong handle, jint type) {
	return setField(handle, &DescriptorObj::impressionType, type);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetImpressionType(JNIEnv *env, jobject,
	jlong handle, jobject type) {
	return getField(env, handle, &DescriptorObj::impressionType, type);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetManualLandmarkList(JNIEnv *, jobject,
	jlong handle, jlong listHandle) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	auto list = get<LandmarkListObj>(listHandle, handle);
	if (!list)
		return JNI_FALSE;
	descriptor->manualLandmarks = list;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetManualLandmarkList(JNIEnv *env, jobject,
	jlong handle, jobject listHandle) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	if (!descriptor->manualLandmarks)
		return fail(handle, errInvalidInputParameter, "no manual landmark list is set on the descriptor");
	setLong(env, listHandle, box(descriptor->manualLandmarks));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetAlgorithms(JNIEnv *env, jobject,
	jlong handle, jintArray algorithms, jint count) {
	std::vector<int> codes;
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	codes.resize(count);
	if (count > 0)
		env->GetIntArrayRegion(algorithms, 0, count, reinterpret_cast<jint *>(codes.data()));
	descriptor->algorithms.swap(codes);
	return ok(handle);
}

JNIEXPORT jintArray JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetAlgorithms(JNIEnv *env, jobject,
	jlong handle, jobject count) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return nullptr;
	const std::vector<int> &codes = descriptor->algorithms;
	jintArray array = env->NewIntArray(static_cast<jsize>(codes.size()));
	env->SetIntArrayRegion(array, 0, static_cast<jsize>(codes.size()), reinterpret_cast<const jint *>(codes.data()));
	setInt(env, count, static_cast<jint>(codes.size()));
	ok(handle);
	return array;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetQualityProfile(JNIEnv *, jobject,
	jlong handle, jint profile) {
	return setField(handle, &DescriptorObj::qualityProfile, profile);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetQualityProfile(JNIEnv *env, jobject,
	jlong handle, jobject profile) {
	return getField(env, handle, &DescriptorObj::qualityProfile, profile);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetStatus(JNIEnv *env, jobject,
	jlong handle, jobject status) {
	return getField(env, handle, &DescriptorObj::status, status);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetAutoLandmarkList(JNIEnv *env, jobject,
	jlong handle, jobject listHandle) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	setLong(env, listHandle, descriptor->autoLandmarks ? box(descriptor->autoLandmarks) : 0);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetQuality(JNIEnv *env, jobject,
	jlong handle, jobject qualityHandle) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	if (!descriptor->quality)
		return fail(handle, errInvalidInputParameter, "the descriptor has no quality yet: no template creation or quality "
			"check has run on it");
	setLong(env, qualityHandle, box(descriptor->quality));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetYouthFlag(JNIEnv *, jobject,
	jlong handle, jboolean youth) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	descriptor->youth = youth == JNI_TRUE;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetYouthFlag(JNIEnv *env, jobject,
	jlong handle, jobject youth) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	setBool(env, youth, descriptor->youth);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetFingerPalmRotationAngle(JNIEnv *, jobject,
	jlong handle, jint angle, jint confidence) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	descriptor->rotationAngle = angle;
	descriptor->rotationConfidence = confidence;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetFingerPalmRotationAngle(JNIEnv *env, jobject,
	jlong handle, jobject angle, jobject confidence) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	setInt(env, angle, descriptor->rotationAngle);
	setInt(env, confidence, descriptor->rotationConfidence);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetFingerPalmRotationTolerance(JNIEnv *, jobject,
	jlong handle, jint tolerance) {
	return setField(handle, &DescriptorObj::rotationTolerance, tolerance);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetFingerPalmRotationTolerance(JNIEnv *env, jobject,
	jlong handle, jobject tolerance) {
	return getField(env, handle, &DescriptorObj::rotationTolerance, tolerance);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetSlapAlgorithm(JNIEnv *, jobject,
	jlong handle, jint algorithm) {
	return setField(handle, &DescriptorObj::slapAlgorithm, algorithm);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetSlapAlgorithm(JNIEnv *env, jobject,
	jlong handle, jobject algorithm) {
	return getField(env, handle, &DescriptorObj::slapAlgorithm, algorithm);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetStandardTemplate(JNIEnv *, jobject,
	jlong handle, jlong blobHandle, jint type) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	auto blob = get<BlobObj>(blobHandle, handle);
	if (!blob)
		return JNI_FALSE;
	descriptor->standardTemplate = blob->data;
	descriptor->standardType = type;
	descriptor->hasStandardTemplate = true;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorSetIrisOutputISOImageType(JNIEnv *, jobject,
	jlong handle, jint type) {
	return setField(handle, &DescriptorObj::irisIsoType, type);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptor_fbsImageDescriptorGetIrisOutputISOImage(JNIEnv *env, jobject,
	jlong handle, jobject imageHandle) {
	Guard guard(lock);
	auto descriptor = get<DescriptorObj>(handle);
	if (!descriptor)
		return JNI_FALSE;
	if (!descriptor->irisIsoImage)
		return fail(handle, errIrisISOImageNotAvailable, "no iris ISO image (type " + std::to_string(descriptor->irisIsoType) +
			") has been produced for the descriptor");
	setLong(env, imageHandle, box(descriptor->irisIsoImage));
	return ok(handle);
}

// ---- LandmarkList ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_LandmarkList_fbsCreateLandmarkListHandle(JNIEnv *, jobject) {
	return box(std::make_shared<LandmarkListObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_LandmarkList_fbsDestroyLandmarkListHandle(JNIEnv *, jobject, jlong handle) {
	return result(unbox(handle));
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_LandmarkList_fbsLandmarkListAddFaceLandmark(JNIEnv *env, jobject,
	jlong handle, jint x, jint y, jobject type) {
	int code = static_cast<int>(boxedValue(env, type));
	Guard guard(lock);
	auto list = get<LandmarkListObj>(handle);
	if (!list)
		return JNI_FALSE;
	Landmark landmark;
	landmark.x = x;
	landmark.y = y;
	landmark.type = code;
	list->items.push_back(landmark);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_LandmarkList_fbsLandmarkListGetNumberOfLandmarks(JNIEnv *env, jobject,
	jlong handle, jobject size) {
	Guard guard(lock);
	auto list = get<LandmarkListObj>(handle);
	if (!list)
		return JNI_FALSE;
	setInt(env, size, static_cast<jint>(list->items.size()));
	return ok(handle);
}

namespace {
// The landmark at index; null (errOutOfRange recorded) when there is none.
const Landmark *landmarkAt(jlong handle, const LandmarkListObj &list, jint index) {
	return inRange(handle, index, list.items.size(), "landmarks") ? &list.items[index] : nullptr;
}
}  // namespace

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_LandmarkList_fbsLandmarkListGetPosition(JNIEnv *env, jobject,
	jlong handle, jint index, jobject x, jobject y, jobject type) {
	Guard guard(lock);
	auto list = get<LandmarkListObj>(handle);
	if (!list)
		return JNI_FALSE;
	const Landmark *landmark = landmarkAt(handle, *list, index);
	if (!landmark)
		return JNI_FALSE;
	setInt(env, x, landmark->x);
	setInt(env, y, landmark->y);
	setInt(env, type, landmark->type);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_LandmarkList_fbsLandmarkListGetRadius(JNIEnv *env, jobject,
	jlong handle, jint index, jobject radius, jobject type) {
	Guard guard(lock);
	auto list = get<LandmarkListObj>(handle);
	if (!list)
		return JNI_FALSE;
	const Landmark *landmark = landmarkAt(handle, *list, index);
	if (!landmark)
		return JNI_FALSE;
	setInt(env, radius, landmark->radius);
	setInt(env, type, landmark->type);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_LandmarkList_fbsLandmarkListGetRollAngle(JNIEnv *env, jobject,
	jlong handle, jobject angle) {
	Guard guard(lock);
	auto list = get<LandmarkListObj>(handle);
	float roll, distance;
	if (!list || !eyes(handle, *list, roll, distance))
		return JNI_FALSE;
	setFloat(env, angle, roll);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_LandmarkList_fbsLandmarkListGetEyeDistance(JNIEnv *env, jobject,
	jlong handle, jobject eyeDistance) {
	Guard guard(lock);
	auto list = get<LandmarkListObj>(handle);
	float roll, distance;
	if (!list || !eyes(handle, *list, roll, distance))
		return JNI_FALSE;
	setFloat(env, eyeDistance, distance);
	return ok(handle);
}

// ---- ImageDescriptorList ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptorList_fbsCreateImageDescriptorList(JNIEnv *, jobject) {
	return box(std::make_shared<DescriptorListObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptorList_fbsDestroyImageDescriptorList(JNIEnv *, jobject, jlong handle) {
	return result(unbox(handle));
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptorList_fbsImageDescriptorListGetSize(JNIEnv *env, jobject,
	jlong handle, jobject size) {
	Guard guard(lock);
	auto list = get<DescriptorListObj>(handle);
	if (!list)
		return JNI_FALSE;
	setInt(env, size, static_cast<jint>(list->items.size()));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageDescriptorList_fbsImageDescriptorListAt(JNIEnv *env, jobject,
	jlong handle, jint index, jobject descriptorHandle) {
	Guard guard(lock);
	auto list = get<DescriptorListObj>(handle);
	if (!list)
		return JNI_FALSE;
	if (!inRange(handle, index, list->items.size(), "descriptors of the list"))
		return JNI_FALSE;
	setLong(env, descriptorHandle, box(list->items[index]));
	return ok(handle);
}

// ---- FingerprintPosition ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_FingerprintPosition_fbsCreateFingerprintPosition(JNIEnv *, jobject) {
	return box(std::make_shared<FingerPositionObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_FingerprintPosition_fbsDestroyFingerprintPosition(JNIEnv *, jobject, jlong handle) {
	return result(unbox(handle));
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_FingerprintPosition_fbsFingerprintPositionSetPosition(JNIEnv *, jobject,
	jlong handle, jint leftTopX, jint leftTopY, jint leftBottomX, jint leftBottomY, jint rightTopX, jint rightTopY,
	jint rightBottomX, jint rightBottomY, jint instance) {
	Guard guard(lock);
	auto position = get<FingerPositionObj>(handle);
	if (!position)
		return JNI_FALSE;
	const int corners[8] = {leftTopX, leftTopY, leftBottomX, leftBottomY, rightTopX, rightTopY, rightBottomX, rightBottomY};
	std::copy(corners, corners + 8, position->corners);
	position->instance = instance;
	return ok(handle);
}

// Handle 0 (a disposed position; the Java getters do not check) records errInvalidHandle for 0.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_FingerprintPosition_fbsFingerprintPositionGetPosition(JNIEnv *env, jobject,
	jlong handle, jobject leftTopX, jobject leftTopY, jobject leftBottomX, jobject leftBottomY, jobject rightTopX, jobject rightTopY,
	jobject rightBottomX, jobject rightBottomY, jobject instance) {
	Guard guard(lock);
	auto position = get<FingerPositionObj>(handle);
	if (!position)
		return JNI_FALSE;
	const jobject corners[8] = {leftTopX, leftTopY, leftBottomX, leftBottomY, rightTopX, rightTopY, rightBottomX, rightBottomY};
	for (int i = 0; i < 8; i++)
		setInt(env, corners[i], position->corners[i]);
	setInt(env, instance, position->instance);
	return ok(handle);
}

// ---- ImageCollection ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_ImageCollection_fbsCreateImageCollection(JNIEnv *, jobject) {
	return box(std::make_shared<CollectionObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageCollection_fbsDestroyImageCollection(JNIEnv *, jobject, jlong handle) {
	return result(unbox(handle));
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageCollection_fbsImageCollectionAddImage(JNIEnv *env, jobject,
	jlong handle, jlong sampleId, jobject imageHandle, jobject descriptorHandle) {
	return result(addSample(handle, sampleId, true, boxedValue(env, imageHandle), boxedValue(env, descriptorHandle)));
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageCollection_fbsImageCollectionAddSample(JNIEnv *env, jobject,
	jlong handle, jlong sampleId, jobject descriptorHandle) {
	return result(addSample(handle, sampleId, false, 0, boxedValue(env, descriptorHandle)));
}

namespace {
// The sample under the key; null (errOutOfRange recorded) when the collection has none.
CollectionSample *sampleByKey(jlong handle, jint modality, jint instance, jlong sampleId) {
	auto collection = get<CollectionObj>(handle);
	if (!collection)
		return nullptr;
	CollectionSample *sample = findSample(*collection, modality, instance, sampleId);
	if (!sample)
		fail(handle, errOutOfRange, "the collection holds no sample with " + sampleKey(modality, instance, sampleId));
	return sample;
}
}  // namespace

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageCollection_fbsImageCollectionGetImage(JNIEnv *env, jobject,
	jlong handle, jint modality, jint instance, jlong sampleId, jobject imageHandle) {
	Guard guard(lock);
	CollectionSample *sample = sampleByKey(handle, modality, instance, sampleId);
	if (!sample)
		return JNI_FALSE;
	if (!sample->image)
		return fail(handle, errInvalidInputParameter, "the sample with " + sampleKey(modality, instance, sampleId) +
			" is a standard template and holds no image");
	setLong(env, imageHandle, box(sample->image));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageCollection_fbsImageCollectionGetImageDescriptor(JNIEnv *env, jobject,
	jlong handle, jint modality, jint instance, jlong sampleId, jobject descriptorHandle) {
	Guard guard(lock);
	CollectionSample *sample = sampleByKey(handle, modality, instance, sampleId);
	if (!sample)
		return JNI_FALSE;
	setLong(env, descriptorHandle, box(sample->descriptor));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageCollection_fbsImageCollectionGetSampleId(JNIEnv *env, jobject,
	jlong handle, jint index, jobject modality, jobject instance, jobject sampleId) {
	Guard guard(lock);
	auto collection = get<CollectionObj>(handle);
	if (!collection)
		return JNI_FALSE;
	if (!inRange(handle, index, collection->samples.size(), "samples of the collection"))
		return JNI_FALSE;
	const CollectionSample &sample = collection->samples[index];
	setLong(env, modality, sample.descriptor->modality);
	setLong(env, instance, sample.descriptor->instance);
	setLong(env, sampleId, sample.sampleId);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageCollection_fbsImageCollectionGetSize(JNIEnv *env, jobject,
	jlong handle, jobject size) {
	Guard guard(lock);
	auto collection = get<CollectionObj>(handle);
	if (!collection)
		return JNI_FALSE;
	setInt(env, size, static_cast<jint>(collection->samples.size()));
	return ok(handle);
}

// Empty without samples, NoTemplatesCreated before template creation; afterwards the lowest
// status among the samples template creation processed (ErrorInTemplateCreation < BadQuality <
// Successful).
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ImageCollection_fbsImageCollectionGetStatus(JNIEnv *env, jobject,
	jlong handle, jobject status) {
	Guard guard(lock);
	auto collection = get<CollectionObj>(handle);
	if (!collection)
		return JNI_FALSE;
	int lowest = StNoTemplatesCreated;
	if (collection->samples.empty())
		lowest = StEmpty;
	else if (collection->templatesCreated) {
		int processed = StSuccessful + 1;
		for (const CollectionSample &sample : collection->samples)
			if (sample.descriptor->status != StEmpty)
				processed = std::min(processed, sample.descriptor->status);
		if (processed <= StSuccessful)
			lowest = processed;
	}
	setInt(env, status, lowest);
	return ok(handle);
}
