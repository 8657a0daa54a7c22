// Stand-in for the native SDK library: the natives of FingerprintSegmentor. A slap is cut into
// fingers along the regions side by side of the plain engine (engine.cpp), one finger a region.
#include "standin.h"

#include <algorithm>
#include <cmath>

#include "com_galrilin_sdk_foundation_FingerprintSegmentor.h"

namespace standin {

namespace {
struct SegmentorObj : Object {
	const char *kind() const override { return "FingerprintSegmentor"; }
};

// The largest side of a finger cut out and scaled.
const int MaxSide = 16384;

// Handedness written by segment: 1 a right hand, 2 a left hand, 3 both hands (the thumbs).
enum Handedness { HandRight = 1, HandLeft = 2, HandBoth = 3 };

// The fingers a slap of this instance holds, in order from the image's left: a right slap index
// to little, a left slap little to index, the thumbs left then right. Empty for any other instance.
std::vector<int> slapFingers(int instance, int &handedness) {
	switch (instance) {
	case 113: handedness = HandRight; return {102, 103, 104, 105};
	case 114: handedness = HandLeft; return {110, 109, 108, 107};
	case 115: handedness = HandBoth; return {106, 101};
	}
	return {};
}

// What checkQuality and segment both start from: the slap, its descriptor, the fingers its
// instance holds and the regions side by side found in it.
struct Slap {
	ImagePtr image, gray;
	DescriptorPtr descriptor;
	std::vector<int> fingers;
	int handedness = 0;
	std::vector<std::pair<int, int>> regions;
};

bool readSlap(jlong handle, jlong imageHandle, jlong descriptorHandle, Slap &slap) {
	auto segmentor = get<SegmentorObj>(handle);
	if (!segmentor)
		return false;
	slap.image = get<ImageObj>(imageHandle, handle);
	if (!slap.image)
		return false;
	slap.descriptor = get<DescriptorObj>(descriptorHandle, handle);
	if (!slap.descriptor)
		return false;
	slap.fingers = slapFingers(slap.descriptor->instance, slap.handedness);
	if (slap.fingers.empty())
		return fail(handle, errInvalidInputParameter, "descriptor instance " + std::to_string(slap.descriptor->instance) +
			" is no slap (FingerPlainRightSlap 113, FingerPlainLeftSlap 114 or FingerPlainThumbs 115)");
	if (slap.image->width == 0 || slap.image->height == 0)
		return fail(handle, errInvalidInputParameter, "the slap image is empty");
	slap.gray = toGray(*slap.image);
	slap.regions = regionsSideBySide(*slap.gray);
	return true;
}

// The rows [top, bottom) that hold the finger in the columns [begin, end): the strip turned on its
// side, from its first region side by side to its last; the whole height when it has none.
std::pair<int, int> fingerRows(const ImageObj &gray, int begin, int end) {
	ImageObj turned;
	turned.width = gray.height;
	turned.height = end - begin;
	turned.pixels.resize(static_cast<size_t>(turned.width) * turned.height);
	for (int y = 0; y < gray.height; y++)
		for (int x = begin; x < end; x++)
			turned.pixels[static_cast<size_t>(x - begin) * turned.width + y] = gray.pixels[static_cast<size_t>(y) * gray.width + x];
	std::vector<std::pair<int, int>> runs = regionsSideBySide(turned);
	if (runs.empty())
		return {0, gray.height};
	return {runs.front().first, runs.back().second};
}

int scaled(int size, int toDpi, int fromDpi) {
	return std::max(1, static_cast<int>(std::lround(static_cast<double>(size) * toDpi / fromDpi)));
}
}  // namespace

}  // namespace standin

using namespace standin;

JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_FingerprintSegmentor_fbsCreateFingerprintSegmentor(JNIEnv *, jobject) {
	return box(std::make_shared<SegmentorObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_FingerprintSegmentor_fbsDestroyFingerprintSegmentor(JNIEnv *, jobject,
	jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_FingerprintSegmentor_fbsFingerprintSegmentorInit(JNIEnv *, jobject,
	jlong handle) {
	auto segmentor = get<SegmentorObj>(handle);
	if (!segmentor)
		return JNI_FALSE;
	return ok(handle);
}

// Runs the slap checks into the descriptor's quality, then fails when the number of fingers found
// is not the number the descriptor's instance holds.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_FingerprintSegmentor_fbsFingerprintSegmentorCheckQuality(JNIEnv *,
	jobject, jlong handle, jlong imageHandle, jlong descriptorHandle) {
	Guard guard(lock);
	Slap slap;
	if (!readSlap(handle, imageHandle, descriptorHandle, slap))
		return JNI_FALSE;
	int found = static_cast<int>(slap.regions.size()), expected = static_cast<int>(slap.fingers.size());
	slap.descriptor->quality = runQualityChecks(slap.image, *slap.descriptor, true, found, expected);
	if (found != expected)
		return fail(handle, errInvalidInputParameter, std::to_string(found) + " fingers found in the slap image, but its instance " +
			std::to_string(slap.descriptor->instance) + " holds " + std::to_string(expected));
	return ok(handle);
}

// Cuts the slap into its fingers, a region each from the left; fewer found than expected (less the missing) lower the confidence, more fail.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_FingerprintSegmentor_fbsFingerprintSegmentorSegment(JNIEnv *env, jobject,
	jlong handle, jlong imageHandle, jlong descriptorHandle, jobject numFingers, jlongArray positionHandles,
	jlongArray imageHandles, jint outputDpi, jobject confidence, jobject handedness, jintArray qualities, jint missingCount,
	jintArray missing) {
	Guard guard(lock);
	Slap slap;
	if (!readSlap(handle, imageHandle, descriptorHandle, slap))
		return JNI_FALSE;
	int dpi = slap.descriptor->dpi;
	if (outputDpi <= 0 || static_cast<double>(std::max(slap.image->width, slap.image->height)) * outputDpi / dpi > MaxSide)
		return fail(handle, errInvalidInputParameter, "output DPI " + std::to_string(outputDpi) + " is not above 0, or scales the " +
			std::to_string(dpi) + " DPI slap beyond " + std::to_string(MaxSide) + " pixels");
	std::vector<jint> gone(missingCount);
	if (missingCount > 0)
		env->GetIntArrayRegion(missing, 0, missingCount, gone.data());
	std::vector<int> expected = slap.fingers;
	for (jint position : gone) {
		auto at = std::find(expected.begin(), expected.end(), position);
		if (at == expected.end())
			return fail(handle, errInvalidInputParameter, "missing position " + std::to_string(position) +
				" is no finger of the slap instance " + std::to_string(slap.descriptor->instance) + " (or is given twice)");
		expected.erase(at);
	}
	size_t found = slap.regions.size();
	if (found > expected.size())
		return fail(handle, errInvalidInputParameter, std::to_string(found) + " fingers found in the slap image, more than the " +
			std::to_string(expected.size()) + " expected with " + std::to_string(missingCount) + " given as missing");
	std::vector<jlong> positionIds(found), imageIds(found);
	env->GetLongArrayRegion(positionHandles, 0, static_cast<jsize>(found), positionIds.data());
	env->GetLongArrayRegion(imageHandles, 0, static_cast<jsize>(found), imageIds.data());
	std::vector<std::shared_ptr<FingerPositionObj>> positions(found);
	std::vector<ImagePtr> images(found);
	for (size_t i = 0; i < found; i++)
		if (!(positions[i] = get<FingerPositionObj>(positionIds[i], handle)) || !(images[i] = get<ImageObj>(imageIds[i], handle)))
			return JNI_FALSE;

	std::vector<jint> quality(found);
	for (size_t i = 0; i < found; i++) {
		int left = slap.regions[i].first, right = slap.regions[i].second;
		std::pair<int, int> rows = fingerRows(*slap.gray, left, right);
		int top = rows.first, bottom = rows.second;
		ImagePtr cut = cropImage(*slap.image, left, top, right - left, bottom - top);
		*images[i] = *resizeImage(*cut, scaled(cut->width, outputDpi, dpi), scaled(cut->height, outputDpi, dpi));
		int corners[8] = {left, top, left, bottom - 1, right - 1, top, right - 1, bottom - 1};
		std::copy_n(corners, 8, positions[i]->corners);
		positions[i]->instance = expected[i];
		DescriptorObj finger = *slap.descriptor;
		finger.instance = expected[i];
		quality[i] = static_cast<jint>(std::lround(runQualityChecks(cut, finger)->overall));
	}
	env->SetIntArrayRegion(qualities, 0, static_cast<jsize>(found), quality.data());
	setInt(env, numFingers, static_cast<jint>(found));
	setInt(env, confidence, expected.empty() ? 100 : static_cast<jint>(std::lround(100.0 * found / expected.size())));
	setInt(env, handedness, slap.handedness);
	return ok(handle);
}
