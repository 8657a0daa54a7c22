// Stand-in for the native SDK library: the natives of StandardFaceImageGenerator. A standard face
// image is cut around the eyes (the descriptor's manual landmarks, else those the plain engine finds).
#include "standin.h"

#include <algorithm>
#include <cmath>

#include "com_galrilin_sdk_foundation_StandardFaceImageGenerator.h"

namespace standin {

namespace {
enum Parameter { ParAspectRatio = 1, ParWidthToEyeDistance = 2, ParTargetWidth = 3 };
enum StandardType { TypeFullFrontal = 1, TypeToken = 2 };

// The token's fixed geometry: 240 x 320 (aspect 3:4), the eyes level, a quarter of the width (60)
// apart, their midpoint at x = width / 2 (120) and y = 0.6 x width (144).
const int TokenWidth = 240, TokenHeight = 320;
const double TokenEyeDistance = TokenWidth / 4.0, TokenEyeX = TokenWidth / 2.0, TokenEyeY = 0.6 * TokenWidth;
// What falls outside the input image (cut beyond its border, corners turned in) is white.
const uint8_t Fill = 255;
// The largest side of a standard image.
const int MaxSide = 16384;

struct GeneratorObj : Object {
	int mode = 0;  // Types.StandardFaceImageGenerationMode: 1 ISO, 2 ANSI (same geometry here)
	float aspectRatio = 0.75f, widthToEyeDistance = 4, targetWidth = 0;  // target width 0: the crop's own
	const char *kind() const override { return "StandardFaceImageGenerator"; }
};

struct Point2 {
	double x = 0, y = 0;
};
struct Eyes {
	Point2 right, left;  // the right eye is on the image's left
	double roll = 0, distance = 0;
};

// The eyes: the descriptor's manual landmarks where set, else those found in the image
// (descriptorLandmarks as for a face), with their roll angle and distance.
bool findEyes(jlong handle, const ImageObj &image, const DescriptorObj &descriptor, Eyes &eyes) {
	if (image.width == 0 || image.height == 0)
		return fail(handle, errInvalidInputParameter, "the face image is empty");
	DescriptorObj face = descriptor;
	face.modality = ModFace;
	LandmarkListObj landmarks;
	float roll, distance;
	if (!descriptorLandmarks(image, face, true, landmarks) || !eyeGeometry(landmarks, roll, distance))
		return fail(handle, errFaceDetection, "no eyes found in the " + std::to_string(image.width) + " x " +
			std::to_string(image.height) + " image, and the descriptor has no manual eye landmarks");
	for (const Landmark &m : landmarks.items)
		if (m.type == LmRightEye || m.type == LmLeftEye)
			(m.type == LmRightEye ? eyes.right : eyes.left) = {static_cast<double>(m.x), static_cast<double>(m.y)};
	eyes.roll = roll;
	eyes.distance = distance;
	if (distance < 1)
		return fail(handle, errFaceDetection, "both eyes are at (" + std::to_string(std::lround(eyes.right.x)) + ", " +
			std::to_string(std::lround(eyes.right.y)) + ")");
	return true;
}

// How a standard image is made: the input turned by angle degrees about (cx, cy) (rotateImage's
// sense, which levels the eyes), the rectangle (left, top, width, height) of it cut out and scaled
// to outWidth x outHeight.
struct Layout {
	int cx = 0, cy = 0;
	double angle = 0;
	int left = 0, top = 0, width = 0, height = 0, outWidth = 0, outHeight = 0;
	Eyes eyes;  // where the eyes come in the standard image

	Point2 turned(Point2 p) const {
		double r = angle * M_PI / 180, dx = p.x - cx, dy = p.y - cy;
		return {cx + std::cos(r) * dx + std::sin(r) * dy, cy - std::sin(r) * dx + std::cos(r) * dy};
	}
	Point2 placed(Point2 p) const {
		Point2 q = turned(p);
		return {(q.x - left) * outWidth / width, (q.y - top) * outHeight / height};
	}
};

// Full frontal: no turn; the crop the eye distance times the ratio wide, the width over the aspect
// ratio high, the eyes' midpoint centred across it and at 40% of its height, scaled to the target
// width. Token: the eyes levelled, then the token's fixed geometry.
bool layOut(jlong handle, const GeneratorObj &generator, const Eyes &eyes, int type, Layout &layout) {
	double distance = eyes.distance;
	Point2 mid{(eyes.right.x + eyes.left.x) / 2, (eyes.right.y + eyes.left.y) / 2};
	layout.cx = static_cast<int>(std::lround(mid.x));
	layout.cy = static_cast<int>(std::lround(mid.y));
	double width, height, eyeX, eyeY;  // the crop in input pixels, the eyes' midpoint in it
	double outWidth = TokenWidth, outHeight = TokenHeight;
	if (type == TypeFullFrontal) {
		width = distance * generator.widthToEyeDistance;
		height = width / generator.aspectRatio;
		eyeX = width / 2;
		eyeY = 0.4 * height;
		outWidth = std::round(generator.targetWidth > 0 ? generator.targetWidth : width);
		outHeight = outWidth / generator.aspectRatio;
	} else {
		layout.angle = eyes.roll;
		mid = layout.turned(mid);
		double scale = distance / TokenEyeDistance;
		width = TokenWidth * scale;
		height = TokenHeight * scale;
		eyeX = TokenEyeX * scale;
		eyeY = TokenEyeY * scale;
	}
	double sides[4] = {width, height, outWidth, outHeight};
	for (double side : sides)
		if (!(side >= 0.5 && side < MaxSide + 0.5))
			return fail(handle, errStandardImageCreation, "the crop " + std::to_string(width) + " x " + std::to_string(height) +
				" or the standard image " + std::to_string(outWidth) + " x " + std::to_string(outHeight) +
				" has a side outside 1 to " + std::to_string(MaxSide) + " (eye distance " + std::to_string(distance) + ")");
	layout.left = static_cast<int>(std::lround(mid.x - eyeX));
	layout.top = static_cast<int>(std::lround(mid.y - eyeY));
	layout.width = static_cast<int>(std::lround(width));
	layout.height = static_cast<int>(std::lround(height));
	layout.outWidth = static_cast<int>(std::lround(outWidth));
	layout.outHeight = static_cast<int>(std::lround(outHeight));
	layout.eyes.right = layout.placed(eyes.right);
	layout.eyes.left = layout.placed(eyes.left);
	return true;
}

// The rectangle cut out of the image; what of it lies outside the image is Fill.
ImagePtr cutOut(const ImageObj &image, int left, int top, int width, int height) {
	int x0 = std::max(left, 0), y0 = std::max(top, 0);
	int x1 = std::min(left + width, image.width), y1 = std::min(top + height, image.height);
	if (x0 == left && y0 == top && x1 == left + width && y1 == top + height)
		return cropImage(image, left, top, width, height);
	ImagePtr out = std::make_shared<ImageObj>();
	out->width = width;
	out->height = height;
	out->channels = image.channels;
	out->pixels.assign(static_cast<size_t>(width) * height * image.channels, Fill);
	if (x1 <= x0 || y1 <= y0)
		return out;
	ImagePtr inside = cropImage(image, x0, y0, x1 - x0, y1 - y0);
	size_t row = static_cast<size_t>(inside->width) * image.channels;
	for (int y = 0; y < inside->height; y++)
		std::copy_n(&inside->pixels[y * row], row,
			&out->pixels[(static_cast<size_t>(y + y0 - top) * width + (x0 - left)) * image.channels]);
	return out;
}

// The generator, the input image and descriptor, and where the eyes are in it.
struct FaceInput {
	std::shared_ptr<GeneratorObj> generator;
	ImagePtr image;
	DescriptorPtr descriptor;
	Eyes eyes;
};

bool readFace(jlong handle, jlong imageHandle, jlong descriptorHandle, FaceInput &face) {
	return (face.generator = get<GeneratorObj>(handle)) && (face.image = get<ImageObj>(imageHandle, handle)) &&
		(face.descriptor = get<DescriptorObj>(descriptorHandle, handle)) &&
		findEyes(handle, *face.image, *face.descriptor, face.eyes);
}

Landmark landmark(Point2 p, int type) {
	Landmark m;
	m.x = static_cast<int>(std::lround(p.x));
	m.y = static_cast<int>(std::lround(p.y));
	m.type = type;
	return m;
}
}  // namespace

}  // namespace standin

using namespace standin;

JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_StandardFaceImageGenerator_fbsCreateStandardImageCreator(JNIEnv *, jobject) {
	return box(std::make_shared<GeneratorObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_StandardFaceImageGenerator_fbsDestroyStandardImageCreator(JNIEnv *, jobject,
	jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_StandardFaceImageGenerator_fbsStandardImageCreatorInit(JNIEnv *, jobject,
	jlong handle, jint modality, jint mode) {
	auto generator = get<GeneratorObj>(handle);
	if (!generator)
		return JNI_FALSE;
	Guard guard(lock);
	generator->mode = mode;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_StandardFaceImageGenerator_fbsStandardImageCreatorSetParameter(JNIEnv *,
	jobject, jlong handle, jint parameter, jfloat value) {
	auto generator = get<GeneratorObj>(handle);
	if (!generator)
		return JNI_FALSE;
	Guard guard(lock);
	bool valid = std::isfinite(value) && (parameter == ParTargetWidth ? value >= 0 && value <= MaxSide : value > 0);
	std::string text = "value " + std::to_string(value) + " of parameter " + std::to_string(parameter);
	switch (parameter) {
	case ParAspectRatio:
		if (!valid)
			return fail(handle, errInvalidInputParameter, text + " (aspect ratio) is not above 0");
		generator->aspectRatio = value;
		break;
	case ParWidthToEyeDistance:
		if (!valid)
			return fail(handle, errInvalidInputParameter, text + " (width to eye distance ratio) is not above 0");
		generator->widthToEyeDistance = value;
		break;
	case ParTargetWidth:
		if (!valid)
			return fail(handle, errInvalidInputParameter, text + " (target width) is not between 0 and " + std::to_string(MaxSide));
		generator->targetWidth = value;
		break;
	}
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_StandardFaceImageGenerator_fbsStandardImageCreatorGetParameter(JNIEnv *env,
	jobject, jlong handle, jint parameter, jobject value) {
	auto generator = get<GeneratorObj>(handle);
	if (!generator)
		return JNI_FALSE;
	Guard guard(lock);
	switch (parameter) {
	case ParAspectRatio: setFloat(env, value, generator->aspectRatio); break;
	case ParWidthToEyeDistance: setFloat(env, value, generator->widthToEyeDistance); break;
	case ParTargetWidth: setFloat(env, value, generator->targetWidth); break;
	}
	return ok(handle);
}

// Fills the output image and descriptor Java passes: the standard image, and the face modality,
// the frontal instance and the eyes at their new positions as auto landmarks.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_StandardFaceImageGenerator_fbsStandardImageCreatorCreateStandardImage(
	JNIEnv *, jobject, jlong handle, jlong imageHandle, jlong descriptorHandle, jlong outImageHandle, jlong outDescriptorHandle,
	jint type) {
	Guard guard(lock);
	FaceInput face;
	Layout layout;
	if (!readFace(handle, imageHandle, descriptorHandle, face) || !layOut(handle, *face.generator, face.eyes, type, layout))
		return JNI_FALSE;
	ImagePtr outImage = get<ImageObj>(outImageHandle, handle);
	DescriptorPtr outDescriptor = outImage ? get<DescriptorObj>(outDescriptorHandle, handle) : nullptr;
	if (!outDescriptor)
		return JNI_FALSE;
	ImagePtr source = face.image;
	if (layout.angle != 0)
		source = rotateImage(*source, layout.cx, layout.cy, static_cast<float>(layout.angle), Fill);
	ImagePtr cut = cutOut(*source, layout.left, layout.top, layout.width, layout.height);
	*outImage = *resizeImage(*cut, layout.outWidth, layout.outHeight);
	auto landmarks = std::make_shared<LandmarkListObj>();
	landmarks->items = {landmark(layout.eyes.right, LmRightEye), landmark(layout.eyes.left, LmLeftEye)};
	outDescriptor->modality = ModFace;
	outDescriptor->instance = 11;  // FaceFrontal
	outDescriptor->autoLandmarks = landmarks;
	return ok(handle);
}

// The full frontal crop as a Roi in the input image; it may reach beyond the image's border.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_StandardFaceImageGenerator_fbsStandardImageCreatorCalculateCropCoordinates(
	JNIEnv *, jobject, jlong handle, jlong imageHandle, jlong descriptorHandle, jlong roiHandle, jint type) {
	Guard guard(lock);
	FaceInput face;
	Layout layout;
	if (!readFace(handle, imageHandle, descriptorHandle, face))
		return JNI_FALSE;
	if (!layOut(handle, *face.generator, face.eyes, type, layout))
		return JNI_FALSE;
	auto roi = get<RoiObj>(roiHandle, handle);
	if (!roi)
		return JNI_FALSE;
	roi->left = layout.left;
	roi->top = layout.top;
	roi->width = layout.width;
	roi->height = layout.height;
	return ok(handle);
}

// Runs the face checks of the descriptor's quality profile into its quality.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_StandardFaceImageGenerator_fbsStandardImageCreatorPerformImageChecks(
	JNIEnv *, jobject, jlong handle, jlong imageHandle, jlong descriptorHandle) {
	Guard guard(lock);
	ImagePtr image;
	DescriptorPtr descriptor;
	if (!get<GeneratorObj>(handle) || !(image = get<ImageObj>(imageHandle, handle)) ||
		!(descriptor = get<DescriptorObj>(descriptorHandle, handle)))
		return JNI_FALSE;
	if (image->width == 0 || image->height == 0)
		return fail(handle, errInvalidInputParameter, "the face image is empty");
	DescriptorObj asFace = *descriptor;
	asFace.modality = ModFace;
	descriptor->quality = runQualityChecks(image, asFace);
	return ok(handle);
}
