// Stand-in for the native SDK library: the image operations the other parts share (gray, crop,
// resize, rotate) and the natives of Image, WriteImageDescriptor and Roi. Codecs are in codec.cpp.
#include "standin.h"

#include <algorithm>
#include <cmath>

#include "com_galrilin_sdk_foundation_Image.h"
#include "com_galrilin_sdk_foundation_Roi.h"
#include "com_galrilin_sdk_foundation_WriteImageDescriptor.h"

namespace standin {

namespace {
ImagePtr emptyImage(int width, int height, int channels, uint8_t fill = 0) {
	ImagePtr out = std::make_shared<ImageObj>();
	out->width = width;
	out->height = height;
	out->channels = channels;
	out->pixels.assign(static_cast<size_t>(width) * height * channels, fill);
	return out;
}

uint8_t toByte(double value) {
	return static_cast<uint8_t>(std::min(255.0, std::max(0.0, std::round(value))));
}

// For each of m positions along an axis resized from n samples: the source samples and their
// weights. Shrinking averages the area each output sample covers; enlarging (or keeping the size)
// interpolates linearly between sample centres.
struct Tap {
	int index;
	double weight;
};
std::vector<std::vector<Tap>> axisTaps(int n, int m) {
	std::vector<std::vector<Tap>> taps(m);
	double scale = static_cast<double>(n) / m;
	for (int i = 0; i < m; i++) {
		if (m < n) {
			double a = i * scale, b = (i + 1) * scale;
			for (int j = static_cast<int>(a); j < n && j < b; j++) {
				double overlap = std::min<double>(b, j + 1) - std::max<double>(a, j);
				if (overlap > 0)
					taps[i].push_back(Tap{j, overlap / scale});
			}
		} else {
			double x = std::min<double>(n - 1, std::max(0.0, (i + 0.5) * scale - 0.5));
			int j = static_cast<int>(x);
			double f = x - j;
			taps[i].push_back(Tap{j, 1 - f});
			if (f > 0 && j + 1 < n)
				taps[i].push_back(Tap{j + 1, f});
		}
	}
	return taps;
}
}  // namespace

ImagePtr toGray(const ImageObj &image) {
	if (image.channels == 1)
		return std::make_shared<ImageObj>(image);
	ImagePtr out = emptyImage(image.width, image.height, 1);
	for (size_t i = 0; i < out->pixels.size(); i++) {
		const uint8_t *p = &image.pixels[i * 3];
		out->pixels[i] = static_cast<uint8_t>((299 * p[0] + 587 * p[1] + 114 * p[2] + 500) / 1000);
	}
	return out;
}

ImagePtr cropImage(const ImageObj &image, int left, int top, int width, int height) {
	ImagePtr out = emptyImage(width, height, image.channels);
	size_t row = static_cast<size_t>(width) * image.channels;
	for (int y = 0; y < height; y++)
		std::copy_n(&image.pixels[(static_cast<size_t>(top + y) * image.width + left) * image.channels], row,
			&out->pixels[y * row]);
	return out;
}

ImagePtr resizeImage(const ImageObj &image, int width, int height) {
	int ch = image.channels;
	std::vector<std::vector<Tap>> across = axisTaps(image.width, width), down = axisTaps(image.height, height);
	std::vector<double> rows(static_cast<size_t>(image.height) * width * ch, 0.0);
	for (int y = 0; y < image.height; y++)
		for (int x = 0; x < width; x++)
			for (const Tap &t : across[x])
				for (int c = 0; c < ch; c++)
					rows[(static_cast<size_t>(y) * width + x) * ch + c] +=
						t.weight * image.pixels[(static_cast<size_t>(y) * image.width + t.index) * ch + c];
	ImagePtr out = emptyImage(width, height, ch);
	for (int y = 0; y < height; y++)
		for (int x = 0; x < width; x++)
			for (int c = 0; c < ch; c++) {
				double sum = 0;
				for (const Tap &t : down[y])
					sum += t.weight * rows[(static_cast<size_t>(t.index) * width + x) * ch + c];
				out->pixels[(static_cast<size_t>(y) * width + x) * ch + c] = toByte(sum);
			}
	return out;
}

ImagePtr rotateImage(const ImageObj &image, int cx, int cy, float angle, uint8_t fill) {
	int w = image.width, h = image.height, ch = image.channels;
	ImagePtr out = emptyImage(w, h, ch, fill);
	double r = angle * M_PI / 180, cs = std::cos(r), sn = std::sin(r);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			// Each output pixel takes the source point that the rotation carries onto it; one
			// whose nearest pixel lies outside the image keeps the fill.
			double dx = x - cx, dy = y - cy;
			double sx = cx + cs * dx - sn * dy, sy = cy + sn * dx + cs * dy;
			if (sx < -0.5 || sy < -0.5 || sx >= w - 0.5 || sy >= h - 0.5)
				continue;
			sx = std::min<double>(w - 1, std::max(0.0, sx));
			sy = std::min<double>(h - 1, std::max(0.0, sy));
			int x0 = static_cast<int>(sx), y0 = static_cast<int>(sy);
			int x1 = std::min(x0 + 1, w - 1), y1 = std::min(y0 + 1, h - 1);
			double ax = sx - x0, ay = sy - y0;
			for (int c = 0; c < ch; c++) {
				auto at = [&](int px, int py) { return image.pixels[(static_cast<size_t>(py) * w + px) * ch + c]; };
				double top = at(x0, y0) * (1 - ax) + at(x1, y0) * ax, bottom = at(x0, y1) * (1 - ax) + at(x1, y1) * ax;
				out->pixels[(static_cast<size_t>(y) * w + x) * ch + c] = toByte(top * (1 - ay) + bottom * ay);
			}
		}
	return out;
}

namespace {
// Hands a new image to Java through the out-parameter: a new box the caller owns.
bool putImage(JNIEnv *env, jlong handle, const ImagePtr &image, jobject outHandle) {
	setLong(env, outHandle, box(image));
	return ok(handle);
}

std::string sizeText(int width, int height) {
	return std::to_string(width) + " x " + std::to_string(height);
}

// Fills the image from image file bytes, after checking them against the checksum (their CRC-32;
// 0 skips the check).
bool readImage(jlong handle, ImageObj &image, const std::vector<uint8_t> &data, jlong checksum) {
	jlong crc = static_cast<jlong>(crc32(data));
	if (checksum != 0 && checksum != crc)
		return fail(handle, errInvalidInputParameter, "checksum " + std::to_string(checksum) +
			" does not match the CRC-32 " + std::to_string(crc) + " of the " + std::to_string(data.size()) + " bytes");
	ImageObj decoded;
	std::string why;
	if (int code = decodeImage(data, decoded, why))
		return fail(handle, code, why);
	Guard guard(lock);
	image.width = decoded.width;
	image.height = decoded.height;
	image.channels = decoded.channels;
	image.pixels.swap(decoded.pixels);
	return ok(handle);
}

// The image encoded in the format with the descriptor's settings; false with the error recorded.
bool writeImage(jlong handle, jint format, jlong descriptorHandle, std::vector<uint8_t> &out) {
	auto image = get<ImageObj>(handle);
	auto descriptor = image ? get<WriteDescObj>(descriptorHandle, handle) : nullptr;
	if (!descriptor)
		return false;
	Guard guard(lock);
	std::string why;
	if (int code = encodeImage(*image, format, descriptor.get(), out, why))
		return fail(handle, code, why);
	return true;
}
}  // namespace

}  // namespace standin

using namespace standin;

// ---- Image ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_Image_fbsCreateImage(JNIEnv *, jobject) {
	return box(std::make_shared<ImageObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsDestroyImage(JNIEnv *, jobject, jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageClone(JNIEnv *env, jobject, jlong handle, jobject outHandle) {
	auto image = get<ImageObj>(handle);
	if (!image)
		return JNI_FALSE;
	Guard guard(lock);
	return putImage(env, handle, std::make_shared<ImageObj>(*image), outHandle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageRead(JNIEnv *env, jobject, jlong handle, jstring filename) {
	auto image = get<ImageObj>(handle);
	if (!image)
		return JNI_FALSE;
	std::string path = str(env, filename);
	std::vector<uint8_t> data;
	if (!readFile(path, data))
		return fail(handle, errReadImageFailure, "cannot read the file '" + path + "'");
	return readImage(handle, *image, data, 0);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageReadMem(JNIEnv *env, jobject, jlong handle, jbyteArray data,
	jlong checksum) {
	auto image = get<ImageObj>(handle);
	if (!image)
		return JNI_FALSE;
	return readImage(handle, *image, bytes(env, data), checksum);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageReadBlob(JNIEnv *, jobject, jlong handle, jlong blobHandle,
	jlong checksum) {
	auto image = get<ImageObj>(handle);
	auto blob = image ? get<BlobObj>(blobHandle, handle) : nullptr;
	if (!blob)
		return JNI_FALSE;
	std::vector<uint8_t> data;
	{
		Guard guard(lock);
		data = blob->data;
	}
	return readImage(handle, *image, data, checksum);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageWrite(JNIEnv *env, jobject, jlong handle, jint format,
	jlong descriptorHandle, jstring filename) {
	std::vector<uint8_t> out;
	if (!writeImage(handle, format, descriptorHandle, out))
		return JNI_FALSE;
	std::string path = str(env, filename);
	if (!writeFile(path, out))
		return fail(handle, errWriteImageFailure, "cannot write the file '" + path + "'");
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageWriteBlob(JNIEnv *env, jobject, jlong handle, jint format,
	jlong descriptorHandle, jobject blobHandle) {
	auto blob = std::make_shared<BlobObj>();
	if (!writeImage(handle, format, descriptorHandle, blob->data))
		return JNI_FALSE;
	setLong(env, blobHandle, box(blob));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageLoadRaw(JNIEnv *env, jobject, jlong handle,
	jbyteArray data, jint w, jint h, jint channelSequence, jint dataOrder) {
	auto image = get<ImageObj>(handle);
	if (!image)
		return JNI_FALSE;
	if (w <= 0 || h <= 0)
		return fail(handle, errInvalidInputParameter, "raw image size " + sizeText(w, h) + " is not above 0");
	int ch = channelSequence == 1 ? 3 : 1;
	std::vector<uint8_t> raw = bytes(env, data);
	size_t count = static_cast<size_t>(w) * h, need = count * ch;
	if (raw.size() < need)
		return fail(handle, errInvalidInputParameter, "raw data of " + std::to_string(raw.size()) +
			" bytes is shorter than width x height x channels = " + std::to_string(need));
	raw.resize(need);
	std::vector<uint8_t> pixels(need);
	if (ch == 1 || dataOrder == 0)
		pixels.swap(raw);
	else
		for (size_t i = 0; i < count; i++)
			for (int c = 0; c < 3; c++)
				pixels[i * 3 + c] = raw[c * count + i];
	Guard guard(lock);
	image->width = w;
	image->height = h;
	image->channels = ch;
	image->pixels.swap(pixels);
	return ok(handle);
}

namespace {
// Writes one number about the image into the Integer out-parameter.
jboolean imageNumber(JNIEnv *env, jlong handle, jobject value, int (*pick)(const ImageObj &)) {
	auto image = get<ImageObj>(handle);
	if (!image)
		return JNI_FALSE;
	Guard guard(lock);
	setInt(env, value, pick(*image));
	return ok(handle);
}
}  // namespace

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageGetWidth(JNIEnv *env, jobject, jlong handle, jobject width) {
	return imageNumber(env, handle, width, [](const ImageObj &image) { return image.width; });
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageGetHeight(JNIEnv *env, jobject, jlong handle, jobject height) {
	return imageNumber(env, handle, height, [](const ImageObj &image) { return image.height; });
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageGetBitCount(JNIEnv *env, jobject, jlong handle, jobject bitcount) {
	return imageNumber(env, handle, bitcount, [](const ImageObj &image) { return image.channels * 8; });
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageGetGrayscaleBlob(JNIEnv *env, jobject, jlong handle, jobject blobHandle) {
	auto image = get<ImageObj>(handle);
	if (!image)
		return JNI_FALSE;
	auto blob = std::make_shared<BlobObj>();
	{
		Guard guard(lock);
		blob->data = toGray(*image)->pixels;
	}
	setLong(env, blobHandle, box(blob));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageConvertToGray(JNIEnv *, jobject, jlong handle) {
	auto image = get<ImageObj>(handle);
	if (!image)
		return JNI_FALSE;
	Guard guard(lock);
	ImagePtr gray = toGray(*image);
	image->channels = 1;
	image->pixels.swap(gray->pixels);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageRoiCrop(JNIEnv *env, jobject, jlong handle, jlong roiHandle,
	jobject outHandle) {
	auto image = get<ImageObj>(handle);
	auto roi = image ? get<RoiObj>(roiHandle, handle) : nullptr;
	if (!roi)
		return JNI_FALSE;
	Guard guard(lock);
	std::string region = "Roi (left " + std::to_string(roi->left) + ", top " + std::to_string(roi->top) + ", " +
		sizeText(roi->width, roi->height) + ")";
	if (roi->width <= 0 || roi->height <= 0)
		return fail(handle, errInvalidInputParameter, region + " is empty");
	if (roi->left < 0 || roi->top < 0 || roi->width > image->width - roi->left || roi->height > image->height - roi->top)
		return fail(handle, errOutOfRange, region + " is not inside the image of " + sizeText(image->width, image->height));
	return putImage(env, handle, cropImage(*image, roi->left, roi->top, roi->width, roi->height), outHandle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageRotate(JNIEnv *env, jobject, jlong handle, jint x, jint y,
	jfloat angle, jobject outHandle) {
	auto image = get<ImageObj>(handle);
	if (!image)
		return JNI_FALSE;
	if (!std::isfinite(angle))
		return fail(handle, errInvalidInputParameter, "rotation angle " + std::to_string(angle) + " is no number");
	Guard guard(lock);
	return putImage(env, handle, rotateImage(*image, x, y, angle, 0), outHandle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageResize(JNIEnv *env, jobject, jlong handle, jint width,
	jint height, jobject outHandle) {
	auto image = get<ImageObj>(handle);
	if (!image)
		return JNI_FALSE;
	if (width <= 0 || height <= 0)
		return fail(handle, errInvalidInputParameter, "new size " + sizeText(width, height) + " is not above 0");
	Guard guard(lock);
	if (image->width == 0 || image->height == 0)
		return fail(handle, errInvalidInputParameter, "the image to resize is empty");
	return putImage(env, handle, resizeImage(*image, width, height), outHandle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Image_fbsImageMirror(JNIEnv *env, jobject, jlong handle, jobject outHandle) {
	auto image = get<ImageObj>(handle);
	if (!image)
		return JNI_FALSE;
	Guard guard(lock);
	int w = image->width, ch = image->channels;
	ImagePtr out = std::make_shared<ImageObj>(*image);
	for (int y = 0; y < image->height; y++)
		for (int x = 0; x < w; x++)
			std::copy_n(&image->pixels[(static_cast<size_t>(y) * w + w - 1 - x) * ch], ch,
				&out->pixels[(static_cast<size_t>(y) * w + x) * ch]);
	return putImage(env, handle, out, outHandle);
}

// ---- Roi ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_Roi_fbsCreateRoi(JNIEnv *, jobject) {
	return box(std::make_shared<RoiObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Roi_fbsDestroyRoi(JNIEnv *, jobject, jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

namespace {
// Sets or reads one of the Roi's four values; width and height are not below 0.
enum RoiField { RoiLeft, RoiTop, RoiWidth, RoiHeight };
int &roiField(RoiObj &roi, RoiField field) {
	switch (field) {
	case RoiLeft: return roi.left;
	case RoiTop: return roi.top;
	case RoiWidth: return roi.width;
	default: return roi.height;
	}
}

jboolean setRoi(jlong handle, RoiField field, jint value) {
	auto roi = get<RoiObj>(handle);
	if (!roi)
		return JNI_FALSE;
	if (value < 0 && (field == RoiWidth || field == RoiHeight))
		return fail(handle, errInvalidInputParameter,
			std::string(field == RoiWidth ? "width " : "height ") + std::to_string(value) + " is negative");
	Guard guard(lock);
	roiField(*roi, field) = value;
	return ok(handle);
}

jboolean getRoi(JNIEnv *env, jlong handle, RoiField field, jobject value) {
	auto roi = get<RoiObj>(handle);
	if (!roi)
		return JNI_FALSE;
	Guard guard(lock);
	setInt(env, value, roiField(*roi, field));
	return ok(handle);
}
}  // namespace

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Roi_fbsRoiSetLeft(JNIEnv *, jobject, jlong handle, jint value) {
	return setRoi(handle, RoiLeft, value);
}
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Roi_fbsRoiGetLeft(JNIEnv *env, jobject, jlong handle, jobject value) {
	return getRoi(env, handle, RoiLeft, value);
}
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Roi_fbsRoiSetTop(JNIEnv *, jobject, jlong handle, jint value) {
	return setRoi(handle, RoiTop, value);
}
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Roi_fbsRoiGetTop(JNIEnv *env, jobject, jlong handle, jobject value) {
	return getRoi(env, handle, RoiTop, value);
}
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Roi_fbsRoiSetWidth(JNIEnv *, jobject, jlong handle, jint value) {
	return setRoi(handle, RoiWidth, value);
}
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Roi_fbsRoiGetWidth(JNIEnv *env, jobject, jlong handle, jobject value) {
	return getRoi(env, handle, RoiWidth, value);
}
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Roi_fbsRoiSetHeight(JNIEnv *, jobject, jlong handle, jint value) {
	return setRoi(handle, RoiHeight, value);
}
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Roi_fbsRoiGetHeight(JNIEnv *env, jobject, jlong handle, jobject value) {
	return getRoi(env, handle, RoiHeight, value);
}

// ---- WriteImageDescriptor ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_WriteImageDescriptor_fbsCreateWriteImageDescriptor(JNIEnv *, jobject) {
	return box(std::make_shared<WriteDescObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_WriteImageDescriptor_fbsDestroyWriteImageDescriptor(JNIEnv *, jobject,
	jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

namespace {
bool outOfRange(jlong handle, const std::string &what, const std::string &value, const std::string &range) {
	return fail(handle, errOutOfRange, what + " " + value + " is not in " + range);
}
}  // namespace

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_WriteImageDescriptor_fbsWriteImageDescriptorSetCompressionQuality(JNIEnv *,
	jobject, jlong handle, jint format, jint quality) {
	auto desc = get<WriteDescObj>(handle);
	if (!desc)
		return JNI_FALSE;
	const char *name = format == FmtJpeg ? "JPEG quality" : "JPEG 2000 quality";
	if (quality < 1 || quality > 100)
		return outOfRange(handle, name, std::to_string(quality), "1-100");
	Guard guard(lock);
	(format == FmtJpeg ? desc->jpegQuality : desc->jpeg2000Quality) = quality;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_WriteImageDescriptor_fbsWriteImageDescriptorSetCompressionRatio(JNIEnv *,
	jobject, jlong handle, jint format, jfloat ratio) {
	auto desc = get<WriteDescObj>(handle);
	if (!desc)
		return JNI_FALSE;
	if (!(ratio > 0) || std::isinf(ratio))
		return outOfRange(handle, "WSQ compression ratio", std::to_string(ratio), "the numbers above 0");
	Guard guard(lock);
	desc->wsqRatio = ratio;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_WriteImageDescriptor_fbsWriteImageDescriptorSetPngCompressionLevel(JNIEnv *,
	jobject, jlong handle, jint level) {
	auto desc = get<WriteDescObj>(handle);
	if (!desc)
		return JNI_FALSE;
	if (level < 0 || level > 9)
		return outOfRange(handle, "PNG compression level", std::to_string(level), "0-9");
	Guard guard(lock);
	desc->pngLevel = level;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_WriteImageDescriptor_fbsWriteImageDescriptorSetCompressionFraction(JNIEnv *,
	jobject, jlong handle, jint format, jfloat fraction) {
	auto desc = get<WriteDescObj>(handle);
	if (!desc)
		return JNI_FALSE;
	if (!(fraction > 0 && fraction <= 1))
		return outOfRange(handle, "JPEG 2000 compression fraction", std::to_string(fraction), "(0, 1]");
	Guard guard(lock);
	desc->jpeg2000Fraction = fraction;
	return ok(handle);
}
