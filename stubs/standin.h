// Stand-in for the native SDK library (libABISFoundationSDK_JNI): shared declarations.
// Not the SDK's engine: a plain replacement written from the Java callers, as ../shared/STANDIN.md
// describes. Every part (core, images, descriptors, records, engine, matching, slaps, standard
// faces) uses the handles, errors, out-parameters and objects declared here.
#pragma once

#include <jni.h>

#include <cstdint>
#include <map>
#include <memory>
#include <mutex>
#include <string>
#include <tuple>
#include <vector>

namespace standin {

// ---- Codes (numeric values of Types.java) ----
enum Err {
	errInvalidInputParameter = 1, errInvalidHandle = 2, errOutOfRange = 3,
	errStorageFileCreateFailure = 10, errStorageFileWriteFailure = 11, errStorageFileReadFailure = 12,
	errTemplateCreation = 100, errFaceDetection = 102, errIrisISOImageNotAvailable = 105, errStandardImageCreation = 150,
	errTemplateMatching = 200, errTemplateValidation = 300, errIOError = 400,
	errCacheTransactionIdNotUnique = 500, errCacheTransactionIdNotFound = 502, errCacheStorageNotFound = 515,
	errUnknownImageForma = 600, errReadImageFailure = 601, errWriteImageFailure = 602,
	errReadWSQImageFailure = 6500
};
enum Modality { ModUnknown = 0, ModFace = 1, ModFinger = 2, ModIris = 3, ModPalm = 4, ModAny = 65535 };
enum Status { StEmpty = 0, StNoTemplatesCreated = 1, StErrorInTemplateCreation = 2, StBadQuality = 3, StSuccessful = 4 };
enum LandmarkType { LmRightEye = 193, LmLeftEye = 194, LmMouthCenter = 197, LmIrisCenter = 2049 };
enum ImageFormat { FmtJpeg = 0, FmtJpeg2000 = 1, FmtPgm = 2, FmtPpm = 3, FmtPng = 4, FmtBmp = 5, FmtWsq = 6, FmtWsq1000 = 7 };

// ---- Handles ----
// Every native object derives from Object. A handle is a pointer to a heap Box that holds a
// shared reference to the object; live boxes are registered, so a stale or foreign handle is
// refused with errInvalidHandle.
struct Object {
	virtual ~Object() = default;
	virtual const char *kind() const = 0;
};
struct Box {
	std::shared_ptr<Object> object;
};

extern std::recursive_mutex lock;  // guards everything objects share (taken by Guard)
typedef std::lock_guard<std::recursive_mutex> Guard;

jlong box(std::shared_ptr<Object> object);     // a new box the caller owns
bool unbox(jlong handle);                      // deletes the box; harmless for 0 or unknown
std::shared_ptr<Object> lookup(jlong handle);  // null when not a live box

// The object behind a handle, of type T; null (and errInvalidHandle recorded for errorHandle)
// when the handle is 0, not live, or of another kind.
bool fail(jlong handle, int code, const std::string &details);
template <class T>
std::shared_ptr<T> get(jlong handle, jlong errorHandle) {
	std::shared_ptr<T> object = std::dynamic_pointer_cast<T>(lookup(handle));
	if (!object)
		fail(errorHandle, errInvalidHandle, "handle " + std::to_string(handle) + " is no live " + T().kind());
	return object;
}
template <class T>
std::shared_ptr<T> get(jlong handle) { return get<T>(handle, handle); }

// ---- Errors ----
// fail records an error (severity 3) for the handle and returns false; ok clears it, returns true.
bool fail(jlong handle, int code, const std::string &details);
bool ok(jlong handle);
// True when 0 <= index < size; else false, with errOutOfRange recorded for the handle:
// "index I is outside the N <of>".
bool inRange(jlong handle, jint index, size_t size, const std::string &of);
const char *errorName(int code);

// ---- Out-parameters and strings ----
void setInt(JNIEnv *env, jobject boxed, jint value);
void setLong(JNIEnv *env, jobject boxed, jlong value);
void setFloat(JNIEnv *env, jobject boxed, jfloat value);
void setBool(JNIEnv *env, jobject boxed, bool value);
void append(JNIEnv *env, jobject buffer, const std::string &text);
jlong boxedValue(JNIEnv *env, jobject boxed);  // the value of a boxed Integer or Long argument (0 for null)
std::string str(JNIEnv *env, jstring text);
jbyteArray bytes(JNIEnv *env, const std::vector<uint8_t> &data);
std::vector<uint8_t> bytes(JNIEnv *env, jbyteArray data);

// ---- Checksums, files ----
uint32_t crc32(const uint8_t *data, size_t size);
inline uint32_t crc32(const std::vector<uint8_t> &data) { return crc32(data.data(), data.size()); }
inline uint32_t readU32(const uint8_t *p) {  // little-endian
	return uint32_t(p[0]) | uint32_t(p[1]) << 8 | uint32_t(p[2]) << 16 | uint32_t(p[3]) << 24;
}
bool readFile(const std::string &path, std::vector<uint8_t> &data);
bool writeFile(const std::string &path, const std::vector<uint8_t> &data);

// ---- Objects ----
struct BlobObj : Object {
	std::vector<uint8_t> data;
	const char *kind() const override { return "Blob"; }
};

// Pixels row by row, channels interleaved (1 gray or 3 RGB).
struct ImageObj : Object {
	int width = 0, height = 0, channels = 1;
	std::vector<uint8_t> pixels;
	const char *kind() const override { return "Image"; }
};
typedef std::shared_ptr<ImageObj> ImagePtr;

struct RoiObj : Object {
	int left = 0, top = 0, width = 0, height = 0;
	const char *kind() const override { return "Roi"; }
};

// -1: not set.
struct WriteDescObj : Object {
	int jpegQuality = -1, jpeg2000Quality = -1, pngLevel = -1;
	float jpeg2000Fraction = -1, wsqRatio = -1;
	const char *kind() const override { return "WriteImageDescriptor"; }
};

struct Landmark {
	int x = 0, y = 0, type = 0, radius = 0;
};
struct LandmarkListObj : Object {
	std::vector<Landmark> items;
	const char *kind() const override { return "LandmarkList"; }
};
typedef std::shared_ptr<LandmarkListObj> LandmarksPtr;

struct QualityCheck {
	int type = 0;
	float value = 0, raw = 0;
	bool passed = false;
};
struct QualityObj : Object {
	std::vector<QualityCheck> checks;  // the applied checks
	float overall = 0;
	bool passed = true;
	ImagePtr image;  // the image the checks ran on
	const char *kind() const override { return "Quality"; }
};
typedef std::shared_ptr<QualityObj> QualityPtr;

struct DescriptorObj : Object {
	int modality = ModUnknown, instance = 0, dpi = 500, maxMinutiaCount = 0, impressionType = 0;
	LandmarksPtr manualLandmarks;  // held by reference
	std::vector<int> algorithms;   // empty: all of the modality
	int qualityProfile = 0;        // NoChecks
	bool youth = false;
	int rotationAngle = 0, rotationConfidence = 0, rotationTolerance = 0, slapAlgorithm = 0;
	bool hasStandardTemplate = false;
	std::vector<uint8_t> standardTemplate;
	int standardType = 0;
	int irisIsoType = 0;  // Types.StandardIrisImageType
	// Results of template creation, landmark search and quality checks.
	int status = StEmpty;
	LandmarksPtr autoLandmarks;
	QualityPtr quality;
	ImagePtr irisIsoImage;
	const char *kind() const override { return "ImageDescriptor"; }
};
typedef std::shared_ptr<DescriptorObj> DescriptorPtr;

struct DescriptorListObj : Object {
	std::vector<DescriptorPtr> items;
	const char *kind() const override { return "ImageDescriptorList"; }
};

struct FingerPositionObj : Object {
	int corners[8] = {0, 0, 0, 0, 0, 0, 0, 0};  // left top, left bottom, right top, right bottom (x, y)
	int instance = 0;
	const char *kind() const override { return "FingerprintPosition"; }
};

struct CollectionSample {
	int64_t sampleId = 0;
	ImagePtr image;  // null for a sample given as a standard template
	DescriptorPtr descriptor;
};
struct CollectionObj : Object {
	std::vector<CollectionSample> samples;
	bool templatesCreated = false;
	const char *kind() const override { return "ImageCollection"; }
};

// ---- ID records ----
struct TemplateBlock {
	std::map<int, std::vector<uint8_t>> raw;  // creation type -> template bytes
	// creation type -> the CRC-32 stored with its bytes, which validate compares; none: bytes taken as they are.
	std::map<int, uint32_t> crc;
};
// Sets a block's bytes of one creation type together with their stored CRC-32.
void setRawTemplate(TemplateBlock &block, int creationType, const std::vector<uint8_t> &data);
struct Sample {
	int creationType = 0;  // Types.TemplateCreationType it was made with (Gallery 1, Probe 2)
	float quality = 0;
	std::map<int, TemplateBlock> blocks;  // algorithm -> block
};
typedef std::tuple<int, int, int64_t> SampleKey;  // modality, instance, sample id
struct IdRecordObj : Object {
	int64_t personId = 0, transactionId = 0;
	bool hasSid = false;
	std::vector<uint8_t> sid;
	std::map<SampleKey, Sample> samples;
	const char *kind() const override { return "IdRecord"; }
};
typedef std::shared_ptr<IdRecordObj> RecordPtr;

// Framed bytes (idrecord.cpp): magic, version 8.5.3, kind, payload, CRC-32 of all before it.
enum FrameKind { FrameRecord = 1, FrameSample = 2, FrameBlock = 3, FrameStandard = 4 };
std::vector<uint8_t> frame(int kind, const std::vector<uint8_t> &payload);
bool unframe(const std::vector<uint8_t> &data, int kind, std::vector<uint8_t> &payload, std::string &why);
std::vector<uint8_t> serializeRecord(const IdRecordObj &record);
bool deserializeRecord(const std::vector<uint8_t> &data, IdRecordObj &record, std::string &why);
std::vector<uint8_t> serializeSample(const Sample &sample);
bool deserializeSample(const std::vector<uint8_t> &data, Sample &sample, std::string &why);
// The record's checksum: the CRC-32 that ends its serialized form.
uint32_t recordChecksum(const IdRecordObj &record);

// ---- Image operations (image.cpp) ----
ImagePtr toGray(const ImageObj &image);  // 1-channel copy
ImagePtr cropImage(const ImageObj &image, int left, int top, int width, int height);  // inside only
ImagePtr resizeImage(const ImageObj &image, int width, int height);  // area average / bilinear
// Rotated about (cx, cy) by angle degrees (positive: counter-clockwise as seen, y pointing down),
// same size, what falls outside filled with fill.
ImagePtr rotateImage(const ImageObj &image, int cx, int cy, float angle, uint8_t fill);
// Codecs (codec.cpp). decodeImage reads image file bytes by their content (JPEG, PNG, BMP, PGM,
// PPM, JPEG 2000); encodeImage writes a Types.ImageFormat with the descriptor's settings (null:
// defaults). Both return 0, or an error code with the details in why.
int decodeImage(const std::vector<uint8_t> &data, ImageObj &image, std::string &why);
int encodeImage(const ImageObj &image, int format, const WriteDescObj *descriptor, std::vector<uint8_t> &out,
	std::string &why);

// ---- The plain engine (engine.cpp) ----
const int TemplateSide = 32;
struct Template {
	int modality = 0, instance = 0, algorithm = 0, creationType = 0, mode = 0;
	float quality = 0;
	std::vector<float> values;  // TemplateSide * TemplateSide, mean 0, unit length
};
int algorithmModality(int algorithm);             // ModUnknown for no known algorithm
std::vector<int> modalityAlgorithms(int modality);
int pipelineAlgorithm(const std::string &id);     // -1 for an unknown pipeline id
bool computeTemplate(const ImageObj &image, std::vector<float> &values);  // false: uniform image
std::vector<uint8_t> templateBytes(const Template &t);
bool parseTemplate(const std::vector<uint8_t> &data, Template &t);
float dotScore(const Template &a, const Template &b);  // r in [-1, 1]
// Landmarks found in the image (face: eyes and mouth; iris: centre with radius); false when
// there are none to find (a uniform image).
bool findFaceLandmarks(const ImageObj &image, LandmarkListObj &out);
bool findIrisLandmarks(const ImageObj &image, LandmarkListObj &out);
// The landmarks of the descriptor's modality (face or iris) found in the image, with the
// descriptor's manual landmarks taking the place of found ones of the same type (useManual);
// false when there are none.
bool descriptorLandmarks(const ImageObj &image, const DescriptorObj &descriptor, bool useManual, LandmarkListObj &out);
// Roll angle in degrees (from the RightEye, the image's left, to the LeftEye; positive when the
// LeftEye is lower) and eye distance in pixels; false when either eye is missing.
bool eyeGeometry(const LandmarkListObj &landmarks, float &roll, float &distance);
// Runs of columns side by side (begin, end exclusive) whose gray standard deviation is above a
// small threshold, at least a tenth of the width wide.
std::vector<std::pair<int, int>> regionsSideBySide(const ImageObj &gray);
// The quality checks of the descriptor's profile for the modality (slap: slap checks with the
// number of fingers found); null never.
QualityPtr runQualityChecks(const ImagePtr &image, const DescriptorObj &descriptor, bool slap = false,
	int fingersFound = 0, int fingersExpected = 0);

}  // namespace standin
