// Stand-in for the native SDK library: the plain engine (algorithms and pipelines, templates and
// their bytes, scores, landmarks, regions side by side, quality checks) and the natives of Quality.
// Not the SDK's engine: plain measurements of the input, as ../shared/STANDIN.md describes.
#include "standin.h"

#include <algorithm>
#include <cmath>
#include <cstring>

#include "com_galrilin_sdk_foundation_Quality.h"

namespace standin {

namespace {
struct AlgorithmName {
	int code;
	const char *name;
};
// The Types.Algorithm constants (Unknown, 255, belongs to no modality and is no pipeline).
const AlgorithmName algorithmNames[] = {
	{23, "FaceL1Jim"}, {21, "FaceHgmPyrBit"}, {9, "FaceLfaIlmSb"}, {25, "FaceHgmPyrBitSmwSb"},
	{101, "FingerBioengine"}, {150, "FingerL1b"}, {151, "FingerL2f"}, {152, "FingerL2m"}, {153, "FingerL1v"},
	{154, "FingerL2v"}, {200, "Iris2PiSdk"}, {201, "IrisDaugman2010"}, {352, "PalmL2m"}};

const float FlatDeviation = 4;  // gray standard deviation below which pixels count as uniform
const int SmoothRadius = 2;     // the box filter is 5 x 5

// Quality check codes (Types.QualityCheckType).
enum CheckType {
	ChkImageDimensions = 1, ChkImageGrayValues = 3, ChkPoseRoll = 9, ChkSharpness = 11, ChkEyeDistance = 33,
	ChkFingerGoodArea = 101, ChkIrisContrast = 200, ChkSlapFingerCount = 401
};

float clampValue(float value) {
	return std::max(0.0f, std::min(100.0f, value));
}

// Mean and standard deviation of the gray values of the pixels of rows top..bottom (exclusive)
// and columns left..right (exclusive) of a gray image.
void grayStats(const ImageObj &gray, int left, int top, int right, int bottom, float &mean, float &deviation) {
	double sum = 0, squares = 0;
	int count = 0;
	for (int y = top; y < bottom; y++)
		for (int x = left; x < right; x++) {
			double v = gray.pixels[static_cast<size_t>(y) * gray.width + x];
			sum += v;
			squares += v * v;
			count++;
		}
	mean = count ? static_cast<float>(sum / count) : 0;
	deviation = count ? static_cast<float>(std::sqrt(std::max(0.0, squares / count - (sum / count) * (sum / count)))) : 0;
}

// The gray image smoothed with the box filter (the window clipped at the borders).
std::vector<float> smooth(const ImageObj &gray) {
	int w = gray.width, h = gray.height;
	std::vector<double> integral(static_cast<size_t>(w + 1) * (h + 1), 0);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++)
			integral[(y + 1) * (w + 1) + x + 1] = gray.pixels[static_cast<size_t>(y) * w + x] +
				integral[y * (w + 1) + x + 1] + integral[(y + 1) * (w + 1) + x] - integral[y * (w + 1) + x];
	std::vector<float> out(static_cast<size_t>(w) * h);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			int x0 = std::max(0, x - SmoothRadius), x1 = std::min(w, x + SmoothRadius + 1);
			int y0 = std::max(0, y - SmoothRadius), y1 = std::min(h, y + SmoothRadius + 1);
			double sum = integral[y1 * (w + 1) + x1] - integral[y0 * (w + 1) + x1] - integral[y1 * (w + 1) + x0] +
				integral[y0 * (w + 1) + x0];
			out[static_cast<size_t>(y) * w + x] = static_cast<float>(sum / ((x1 - x0) * (y1 - y0)));
		}
	return out;
}

// The darkest point of the smoothed image in columns left..right and rows top..bottom (exclusive).
Landmark darkest(const std::vector<float> &smoothed, int width, int left, int top, int right, int bottom, int type) {
	Landmark best;
	best.type = type;
	float value = 1e9f;
	for (int y = top; y < bottom; y++)
		for (int x = left; x < right; x++)
			if (smoothed[static_cast<size_t>(y) * width + x] < value) {
				value = smoothed[static_cast<size_t>(y) * width + x];
				best.x = x;
				best.y = y;
			}
	return best;
}

bool uniform(const ImageObj &gray) {
	float mean, deviation;
	grayStats(gray, 0, 0, gray.width, gray.height, mean, deviation);
	return deviation <= FlatDeviation;
}

// Mean gray of the pixels of a circle of the given radius about (cx, cy) inside the image; false
// when none of it is inside.
bool circleMean(const std::vector<float> &smoothed, int width, int height, int cx, int cy, int radius, float &mean) {
	int steps = std::max(8, 8 * radius);
	double sum = 0;
	int count = 0;
	for (int i = 0; i < steps; i++) {
		double angle = 2 * M_PI * i / steps;
		int x = cx + static_cast<int>(std::lround(radius * std::cos(angle)));
		int y = cy + static_cast<int>(std::lround(radius * std::sin(angle)));
		if (x < 0 || y < 0 || x >= width || y >= height)
			continue;
		sum += smoothed[static_cast<size_t>(y) * width + x];
		count++;
	}
	if (count == 0)
		return false;
	mean = static_cast<float>(sum / count);
	return true;
}

const Landmark *findLandmark(const LandmarkListObj &list, int type) {
	for (const Landmark &l : list.items)
		if (l.type == type)
			return &l;
	return nullptr;
}

void put32(std::vector<uint8_t> &out, uint32_t v) {
	for (int i = 0; i < 4; i++)
		out.push_back(static_cast<uint8_t>(v >> (8 * i)));
}
uint32_t get32(const uint8_t *p) {
	return p[0] | (p[1] << 8) | (p[2] << 16) | (static_cast<uint32_t>(p[3]) << 24);
}
void putFloat(std::vector<uint8_t> &out, float f) {
	uint32_t v;
	std::memcpy(&v, &f, 4);
	put32(out, v);
}
float getFloat(const uint8_t *p) {
	uint32_t v = get32(p);
	float f;
	std::memcpy(&f, &v, 4);
	return f;
}
const char templateMagic[4] = {'S', 'T', 'P', 'L'};
const size_t templateHeader = 4 + 7 * 4;  // magic, five codes, quality, value count
}  // namespace

// ---- Algorithms and pipelines ----
int algorithmModality(int algorithm) {
	if (algorithm > 0 && algorithm < 30)
		return ModFace;
	if (algorithm >= 101 && algorithm <= 154)
		return ModFinger;
	if (algorithm == 200 || algorithm == 201)
		return ModIris;
	if (algorithm == 352)
		return ModPalm;
	return ModUnknown;
}

std::vector<int> modalityAlgorithms(int modality) {
	std::vector<int> result;
	for (const AlgorithmName &a : algorithmNames)
		if (algorithmModality(a.code) == modality)
			result.push_back(a.code);
	return result;
}

int pipelineAlgorithm(const std::string &id) {
	for (const AlgorithmName &a : algorithmNames)
		if (id == a.name)
			return a.code;
	return -1;
}

// ---- Templates ----
bool computeTemplate(const ImageObj &image, std::vector<float> &values) {
	ImagePtr gray = toGray(image);
	if (!gray || gray->width < 1 || gray->height < 1 || uniform(*gray))
		return false;
	ImagePtr small = resizeImage(*gray, TemplateSide, TemplateSide);
	if (!small)
		return false;
	values.assign(small->pixels.begin(), small->pixels.end());
	double mean = 0, length = 0;
	for (float v : values)
		mean += v;
	mean /= values.size();
	for (float &v : values) {
		v = static_cast<float>(v - mean);
		length += v * v;
	}
	length = std::sqrt(length);
	if (length < 1e-3)
		return false;
	for (float &v : values)
		v = static_cast<float>(v / length);
	return true;
}

std::vector<uint8_t> templateBytes(const Template &t) {
	std::vector<uint8_t> out(templateMagic, templateMagic + 4);
	for (int v : {t.modality, t.instance, t.algorithm, t.creationType, t.mode})
		put32(out, static_cast<uint32_t>(v));
	putFloat(out, t.quality);
	put32(out, static_cast<uint32_t>(t.values.size()));
	for (float v : t.values)
		putFloat(out, v);
	return out;
}

bool parseTemplate(const std::vector<uint8_t> &data, Template &t) {
	if (data.size() < templateHeader || std::memcmp(data.data(), templateMagic, 4) != 0)
		return false;
	const uint8_t *p = data.data() + 4;
	size_t count = get32(p + 24);
	if (data.size() != templateHeader + 4 * count)
		return false;
	t.modality = static_cast<int>(get32(p));
	t.instance = static_cast<int>(get32(p + 4));
	t.algorithm = static_cast<int>(get32(p + 8));
	t.creationType = static_cast<int>(get32(p + 12));
	t.mode = static_cast<int>(get32(p + 16));
	t.quality = getFloat(p + 20);
	t.values.resize(count);
	for (size_t i = 0; i < count; i++)
		t.values[i] = getFloat(p + 28 + 4 * i);
	return true;
}

float dotScore(const Template &a, const Template &b) {
	double sum = 0;
	for (size_t i = 0; i < a.values.size() && i < b.values.size(); i++)
		sum += static_cast<double>(a.values[i]) * b.values[i];
	return static_cast<float>(std::max(-1.0, std::min(1.0, sum)));
}

// ---- Landmarks ----
bool findFaceLandmarks(const ImageObj &image, LandmarkListObj &out) {
	ImagePtr gray = toGray(image);
	if (!gray || gray->width < 2 || gray->height < 5 || uniform(*gray))
		return false;
	int w = gray->width, h = gray->height;
	std::vector<float> smoothed = smooth(*gray);
	int bandTop = h * 20 / 100, bandBottom = std::max(bandTop + 1, h * 55 / 100);
	int mouthTop = h * 60 / 100, mouthBottom = std::max(mouthTop + 1, h * 90 / 100);
	out.items.clear();
	out.items.push_back(darkest(smoothed, w, 0, bandTop, w / 2, bandBottom, LmRightEye));
	out.items.push_back(darkest(smoothed, w, w / 2, bandTop, w, bandBottom, LmLeftEye));
	out.items.push_back(darkest(smoothed, w, w / 4, mouthTop, std::max(w / 4 + 1, w * 3 / 4), mouthBottom, LmMouthCenter));
	return true;
}

bool findIrisLandmarks(const ImageObj &image, LandmarkListObj &out) {
	ImagePtr gray = toGray(image);
	if (!gray || gray->width < 1 || gray->height < 1 || uniform(*gray))
		return false;
	int w = gray->width, h = gray->height;
	std::vector<float> smoothed = smooth(*gray);
	Landmark centre = darkest(smoothed, w, 0, 0, w, h, LmIrisCenter);
	float mean, deviation;
	grayStats(*gray, 0, 0, w, h, mean, deviation);
	float inner = smoothed[static_cast<size_t>(centre.y) * w + centre.x];
	float halfway = inner + (mean - inner) / 2;
	int limit = std::max(w, h);
	centre.radius = limit;
	for (int r = 1; r < limit; r++) {
		float ring;
		if (circleMean(smoothed, w, h, centre.x, centre.y, r, ring) && ring >= halfway) {
			centre.radius = r;
			break;
		}
	}
	out.items.assign(1, centre);
	return true;
}

bool descriptorLandmarks(const ImageObj &image, const DescriptorObj &descriptor, bool useManual, LandmarkListObj &out) {
	LandmarkListObj found;
	if (descriptor.modality == ModFace)
		findFaceLandmarks(image, found);
	else if (descriptor.modality == ModIris)
		findIrisLandmarks(image, found);
	else
		return false;
	out.items.clear();
	for (const Landmark &l : found.items) {
		const Landmark *manual = useManual && descriptor.manualLandmarks ? findLandmark(*descriptor.manualLandmarks, l.type) : nullptr;
		out.items.push_back(manual ? *manual : l);
	}
	if (useManual && descriptor.manualLandmarks)
		for (const Landmark &l : descriptor.manualLandmarks->items)
			if (!findLandmark(out, l.type))
				out.items.push_back(l);
	return !out.items.empty();
}

bool eyeGeometry(const LandmarkListObj &landmarks, float &roll, float &distance) {
	const Landmark *right = findLandmark(landmarks, LmRightEye), *left = findLandmark(landmarks, LmLeftEye);
	if (!right || !left)
		return false;
	double dx = left->x - right->x, dy = left->y - right->y;
	roll = static_cast<float>(std::atan2(dy, dx) * 180 / M_PI);
	distance = static_cast<float>(std::sqrt(dx * dx + dy * dy));
	return true;
}

// ---- Regions side by side ----
std::vector<std::pair<int, int>> regionsSideBySide(const ImageObj &image) {
	ImagePtr gray = image.channels == 1 ? nullptr : toGray(image);
	const ImageObj &g = gray ? *gray : image;
	std::vector<std::pair<int, int>> regions;
	int begin = -1;
	for (int x = 0; x <= g.width; x++) {
		float mean = 0, deviation = 0;
		if (x < g.width)
			grayStats(g, x, 0, x + 1, g.height, mean, deviation);
		bool busy = x < g.width && deviation > FlatDeviation;
		if (busy && begin < 0)
			begin = x;
		if (!busy && begin >= 0) {
			if ((x - begin) * 10 >= g.width)
				regions.emplace_back(begin, x);
			begin = -1;
		}
	}
	return regions;
}

// ---- Quality checks ----
QualityPtr runQualityChecks(const ImagePtr &image, const DescriptorObj &descriptor, bool slap, int fingersFound,
	int fingersExpected) {
	QualityPtr quality = std::make_shared<QualityObj>();
	quality->image = image;
	ImagePtr gray = image ? toGray(*image) : nullptr;
	if (!gray || gray->width < 1 || gray->height < 1) {
		quality->passed = false;
		return quality;
	}
	int w = gray->width, h = gray->height;
	std::vector<QualityCheck> checks;
	auto add = [&checks](int type, float raw, float value) {
		QualityCheck c;
		c.type = type;
		c.raw = raw;
		c.value = clampValue(value);
		c.passed = c.value >= 50;
		checks.push_back(c);
	};
	// The general checks: the shorter side (64 pixels and more: 100), the gray standard deviation
	// (20 and more: 100), the mean gradient (2 and more: 100).
	float side = static_cast<float>(std::min(w, h));
	add(ChkImageDimensions, side, side * 100 / 64);
	float mean, deviation;
	grayStats(*gray, 0, 0, w, h, mean, deviation);
	add(ChkImageGrayValues, deviation, deviation * 100 / 20);
	double gradient = 0;
	for (int y = 0; y + 1 < h; y++)
		for (int x = 0; x + 1 < w; x++) {
			int v = gray->pixels[static_cast<size_t>(y) * w + x];
			gradient += std::abs(gray->pixels[static_cast<size_t>(y) * w + x + 1] - v) +
				std::abs(gray->pixels[static_cast<size_t>(y + 1) * w + x] - v);
		}
	float sharpness = w > 1 && h > 1 ? static_cast<float>(gradient / (2.0 * (w - 1) * (h - 1))) : 0;
	add(ChkSharpness, sharpness, sharpness * 100 / 2);
	size_t general = checks.size();
	if (descriptor.qualityProfile != 0) {
		if (descriptor.modality == ModFace) {
			// Eye distance: a quarter of the width and more gives 100; roll: 0 degrees 100, 30 and more 0.
			LandmarkListObj landmarks;
			float roll = 0, distance = 0;
			bool eyes = descriptorLandmarks(*gray, descriptor, true, landmarks) && eyeGeometry(landmarks, roll, distance);
			add(ChkEyeDistance, distance, eyes ? distance * 100 / (0.25f * w) : 0);
			add(ChkPoseRoll, roll, eyes ? 100 - std::fabs(roll) * 100 / 30 : 0);
		} else if (descriptor.modality == ModFinger || descriptor.modality == ModPalm) {
			// The percentage of 8 x 8 blocks that are not uniform.
			int blocks = 0, good = 0;
			for (int y = 0; y < h; y += 8)
				for (int x = 0; x < w; x += 8) {
					float m, d;
					grayStats(*gray, x, y, std::min(w, x + 8), std::min(h, y + 8), m, d);
					blocks++;
					good += d > FlatDeviation;
				}
			float area = blocks ? 100.0f * good / blocks : 0;
			add(ChkFingerGoodArea, area, area);
		} else if (descriptor.modality == ModIris) {
			// The image mean less the mean inside the iris (40 and more: 100).
			LandmarkListObj landmarks;
			float contrast = 0;
			if (findIrisLandmarks(*gray, landmarks)) {
				const Landmark &c = landmarks.items[0];
				float inside, d;
				int r = std::max(1, c.radius);
				grayStats(*gray, std::max(0, c.x - r / 2), std::max(0, c.y - r / 2), std::min(w, c.x + r / 2 + 1),
					std::min(h, c.y + r / 2 + 1), inside, d);
				contrast = std::max(0.0f, mean - inside);
			}
			add(ChkIrisContrast, contrast, contrast * 100 / 40);
		}
		if (slap) {
			float value = fingersFound == fingersExpected ? 100
				: 100.0f * std::min(fingersFound, fingersExpected) / (2 * std::max(1, std::max(fingersFound, fingersExpected)));
			add(ChkSlapFingerCount, static_cast<float>(fingersFound), value);
		}
		quality->checks = checks;
	}
	const std::vector<QualityCheck> &counted = quality->checks.empty() ? checks : quality->checks;
	size_t count = quality->checks.empty() ? general : counted.size();
	float sum = 0;
	for (size_t i = 0; i < count; i++)
		sum += counted[i].value;
	quality->overall = sum / count;
	quality->passed = true;
	for (const QualityCheck &c : quality->checks)
		quality->passed = quality->passed && c.passed;
	return quality;
}

}  // namespace standin

using namespace standin;

// ---- Quality ----
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Quality_fbsDestroyQuality(JNIEnv *, jobject, jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Quality_fbsQualityGetOverallQualityResult(JNIEnv *env, jobject,
	jlong handle, jobject overall, jobject passed) {
	auto quality = get<QualityObj>(handle);
	if (!quality)
		return JNI_FALSE;
	Guard guard(lock);
	setFloat(env, overall, quality->overall);
	setBool(env, passed, quality->passed);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Quality_fbsQualityGetNumberOfAppliedQualityChecks(JNIEnv *env,
	jobject, jlong handle, jobject count) {
	auto quality = get<QualityObj>(handle);
	if (!quality)
		return JNI_FALSE;
	Guard guard(lock);
	setInt(env, count, static_cast<jint>(quality->checks.size()));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Quality_fbsQualityGetAppliedQualityResult(JNIEnv *env, jobject,
	jlong handle, jint index, jobject type, jobject value, jobject passed) {
	auto quality = get<QualityObj>(handle);
	if (!quality)
		return JNI_FALSE;
	Guard guard(lock);
	if (!inRange(handle, index, quality->checks.size(), "applied checks"))
		return JNI_FALSE;
	const QualityCheck &c = quality->checks[index];
	setInt(env, type, c.type);
	setFloat(env, value, c.value);
	setBool(env, passed, c.passed);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Quality_fbsQualityGetRawQualityResult(JNIEnv *env, jobject,
	jlong handle, jint type, jobject applied, jobject value, jobject raw, jobject passed) {
	auto quality = get<QualityObj>(handle);
	if (!quality)
		return JNI_FALSE;
	Guard guard(lock);
	QualityCheck check;
	bool found = false;
	for (const QualityCheck &c : quality->checks)
		if (c.type == type) {
			check = c;
			found = true;
		}
	setBool(env, applied, found);
	setFloat(env, value, check.value);
	setFloat(env, raw, check.raw);
	setBool(env, passed, check.passed);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Quality_fbsQualityGetImage(JNIEnv *env, jobject, jlong handle,
	jobject image) {
	auto quality = get<QualityObj>(handle);
	if (!quality)
		return JNI_FALSE;
	Guard guard(lock);
	if (!quality->image)
		return fail(handle, errInvalidInputParameter, "the quality has no image (it was taken from a standard template)");
	setLong(env, image, box(quality->image));
	return ok(handle);
}
