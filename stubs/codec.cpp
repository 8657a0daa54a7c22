// Stand-in for the native SDK library: image codecs. JPEG, PNG, BMP, PGM and PPM are read with
// Debian's stb_image (a BMP with a gray palette as one channel), JPEG 2000 (J2K codestream or JP2)
// with OpenJPEG, each told by its content; JPEG is written with libjpeg, PNG with libpng, colour BMP
// with stb_image_write, JPEG 2000 with OpenJPEG, gray BMP, PGM and PPM by hand.
// No served package reads or writes WSQ.
#include "standin.h"

#include <openjpeg.h>

#include <algorithm>
#include <cmath>
#include <csetjmp>
#include <cstdio>
#include <cstdlib>
#include <cstring>

#include <jpeglib.h>
#include <png.h>

#include "stb_image.h"
#include "stb_image_write.h"

namespace standin {

namespace {
const char *const noWsq = "no WSQ codec is to be had in the stand-in for the native SDK library";

bool startsWith(const std::vector<uint8_t> &data, const std::vector<uint8_t> &magic) {
	return data.size() >= magic.size() && std::equal(magic.begin(), magic.end(), data.begin());
}

// ---- OpenJPEG streams over memory: reading from in, or writing into out ----
struct Memory {
	const uint8_t *in = nullptr;
	size_t size = 0;
	std::vector<uint8_t> *out = nullptr;
	size_t pos = 0;
	size_t length() const { return out ? out->size() : size; }
	void reach(size_t end) {
		if (out && out->size() < end)
			out->resize(end);
	}
};

OPJ_SIZE_T memoryRead(void *buffer, OPJ_SIZE_T count, void *user) {
	Memory *m = static_cast<Memory *>(user);
	if (m->pos >= m->size)
		return static_cast<OPJ_SIZE_T>(-1);
	OPJ_SIZE_T n = std::min<OPJ_SIZE_T>(count, m->size - m->pos);
	std::memcpy(buffer, m->in + m->pos, n);
	m->pos += n;
	return n;
}

OPJ_SIZE_T memoryWrite(void *buffer, OPJ_SIZE_T count, void *user) {
	Memory *m = static_cast<Memory *>(user);
	m->reach(m->pos + count);
	std::memcpy(m->out->data() + m->pos, buffer, count);
	m->pos += count;
	return count;
}

OPJ_BOOL memorySeek(OPJ_OFF_T position, void *user) {
	Memory *m = static_cast<Memory *>(user);
	if (position < 0 || (!m->out && static_cast<size_t>(position) > m->size))
		return OPJ_FALSE;
	m->pos = static_cast<size_t>(position);
	m->reach(m->pos);
	return OPJ_TRUE;
}

OPJ_OFF_T memorySkip(OPJ_OFF_T count, void *user) {
	Memory *m = static_cast<Memory *>(user);
	OPJ_OFF_T target = static_cast<OPJ_OFF_T>(m->pos) + count;
	if (target < 0)
		return -1;
	if (!m->out)
		target = std::min<OPJ_OFF_T>(target, static_cast<OPJ_OFF_T>(m->size));
	memorySeek(target, user);
	return count;
}

opj_stream_t *memoryStream(Memory &m) {
	opj_stream_t *stream = opj_stream_create(OPJ_J2K_STREAM_CHUNK_SIZE, m.out ? OPJ_FALSE : OPJ_TRUE);
	opj_stream_set_user_data(stream, &m, nullptr);
	opj_stream_set_user_data_length(stream, m.length());
	opj_stream_set_read_function(stream, memoryRead);
	opj_stream_set_write_function(stream, memoryWrite);
	opj_stream_set_skip_function(stream, memorySkip);
	opj_stream_set_seek_function(stream, memorySeek);
	return stream;
}

// The decoded components as 8-bit gray (one component) or RGB (the first three).
bool fromOpenJpeg(const opj_image_t &decoded, ImageObj &image, std::string &why) {
	if (decoded.numcomps < 1 || decoded.comps[0].w == 0 || decoded.comps[0].h == 0) {
		why = "the JPEG 2000 image has no pixels";
		return false;
	}
	int channels = decoded.numcomps >= 3 ? 3 : 1;
	int w = static_cast<int>(decoded.comps[0].w), h = static_cast<int>(decoded.comps[0].h);
	image.width = w;
	image.height = h;
	image.channels = channels;
	image.pixels.assign(static_cast<size_t>(w) * h * channels, 0);
	for (int c = 0; c < channels; c++) {
		const opj_image_comp_t &comp = decoded.comps[c];
		int prec = static_cast<int>(comp.prec), offset = comp.sgnd ? 1 << (prec - 1) : 0;
		double top = std::pow(2.0, prec) - 1;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				size_t cx = static_cast<size_t>(x) * comp.w / w, cy = static_cast<size_t>(y) * comp.h / h;
				double v = (comp.data[cy * comp.w + cx] + offset) * 255.0 / top;
				image.pixels[(static_cast<size_t>(y) * w + x) * channels + c] =
					static_cast<uint8_t>(std::min(255.0, std::max(0.0, std::round(v))));
			}
	}
	return true;
}

bool decodeJpeg2000(const std::vector<uint8_t> &data, OPJ_CODEC_FORMAT format, ImageObj &image, std::string &why) {
	Memory m;
	m.in = data.data();
	m.size = data.size();
	opj_codec_t *codec = opj_create_decompress(format);
	opj_stream_t *stream = memoryStream(m);
	opj_dparameters_t parameters;
	opj_set_default_decoder_parameters(&parameters);
	opj_image_t *decoded = nullptr;
	bool done = opj_setup_decoder(codec, &parameters) && opj_read_header(stream, codec, &decoded) &&
		opj_decode(codec, stream, decoded) && opj_end_decompress(codec, stream);
	if (done)
		done = fromOpenJpeg(*decoded, image, why);
	else
		why = "the JPEG 2000 data cannot be decoded";
	if (decoded)
		opj_image_destroy(decoded);
	opj_stream_destroy(stream);
	opj_destroy_codec(codec);
	return done;
}

// JP2, lossless unless the descriptor sets a fraction (the compressed size as a part of the raw
// size: rate 1 / fraction) or else a quality (1-100: a layer of 20.4-60 dB PSNR).
bool encodeJpeg2000(const ImageObj &image, const WriteDescObj *descriptor, std::vector<uint8_t> &out, std::string &why) {
	opj_cparameters_t parameters;
	opj_set_default_encoder_parameters(&parameters);
	parameters.tcp_numlayers = 1;
	parameters.cp_disto_alloc = 1;
	parameters.tcp_rates[0] = 0;
	if (descriptor && descriptor->jpeg2000Fraction > 0) {
		parameters.tcp_rates[0] = 1 / descriptor->jpeg2000Fraction;
		parameters.irreversible = 1;
	} else if (descriptor && descriptor->jpeg2000Quality > 0) {
		parameters.cp_disto_alloc = 0;
		parameters.cp_fixed_quality = 1;
		parameters.tcp_distoratio[0] = 20 + 0.4f * descriptor->jpeg2000Quality;
		parameters.irreversible = 1;
	}
	int side = std::min(image.width, image.height), levels = 1;
	while (levels < 6 && (2 << (levels - 1)) <= side)
		levels++;
	parameters.numresolution = levels;
	parameters.tcp_mct = image.channels == 3 ? 1 : 0;

	opj_image_cmptparm_t components[3];
	std::memset(components, 0, sizeof(components));
	for (int c = 0; c < image.channels; c++) {
		components[c].dx = components[c].dy = 1;
		components[c].w = static_cast<OPJ_UINT32>(image.width);
		components[c].h = static_cast<OPJ_UINT32>(image.height);
		components[c].prec = 8;
	}
	opj_image_t *raw = opj_image_create(static_cast<OPJ_UINT32>(image.channels), components,
		image.channels == 3 ? OPJ_CLRSPC_SRGB : OPJ_CLRSPC_GRAY);
	raw->x1 = static_cast<OPJ_UINT32>(image.width);
	raw->y1 = static_cast<OPJ_UINT32>(image.height);
	size_t count = static_cast<size_t>(image.width) * image.height;
	for (int c = 0; c < image.channels; c++)
		for (size_t i = 0; i < count; i++)
			raw->comps[c].data[i] = image.pixels[i * image.channels + c];

	Memory m;
	m.out = &out;
	out.clear();
	opj_codec_t *codec = opj_create_compress(OPJ_CODEC_JP2);
	opj_stream_t *stream = memoryStream(m);
	bool done = opj_setup_encoder(codec, &parameters, raw) && opj_start_compress(codec, raw, stream) &&
		opj_encode(codec, stream) && opj_end_compress(codec, stream);
	if (!done)
		why = "the JPEG 2000 encoder failed";
	opj_stream_destroy(stream);
	opj_destroy_codec(codec);
	opj_image_destroy(raw);
	return done;
}

void appendBytes(void *user, void *data, int size) {
	std::vector<uint8_t> *out = static_cast<std::vector<uint8_t> *>(user);
	out->insert(out->end(), static_cast<uint8_t *>(data), static_cast<uint8_t *>(data) + size);
}

// A BMP of at most 8 bits per pixel whose palette holds only grays.
bool grayPalette(const std::vector<uint8_t> &data) {
	if (data.size() < 54 || !startsWith(data, {'B', 'M'}))
		return false;
	uint32_t header = readU32(&data[14]), bits = data[28] | data[29] << 8, colors = readU32(&data[46]);
	if (header < 40 || bits > 8)
		return false;
	colors = colors ? colors : 1u << bits;
	size_t at = 14 + header;
	if (colors > 256 || at + colors * 4 > data.size())
		return false;
	for (uint32_t i = 0; i < colors; i++, at += 4)
		if (data[at] != data[at + 1] || data[at + 1] != data[at + 2])
			return false;
	return true;
}

// A one-channel image as an 8-bit BMP with a gray palette, rows bottom-up, each padded to 4 bytes.
std::vector<uint8_t> grayBmp(const ImageObj &image) {
	int w = image.width, h = image.height, row = (w + 3) & ~3;
	uint32_t offset = 14 + 40 + 256 * 4, size = offset + static_cast<uint32_t>(row) * h;
	std::vector<uint8_t> out(size, 0);
	auto put = [&](size_t at, uint32_t v, int n) {
		for (int i = 0; i < n; i++)
			out[at + i] = static_cast<uint8_t>(v >> (8 * i));
	};
	out[0] = 'B';
	out[1] = 'M';
	put(2, size, 4);
	put(10, offset, 4);
	put(14, 40, 4);
	put(18, w, 4);
	put(22, h, 4);
	put(26, 1, 2);
	put(28, 8, 2);
	put(34, size - offset, 4);
	put(46, 256, 4);
	for (uint32_t v = 0; v < 256; v++)
		put(54 + v * 4, v * 0x010101u, 4);
	for (int y = 0; y < h; y++)
		std::copy_n(&image.pixels[static_cast<size_t>(h - 1 - y) * w], w, &out[offset + static_cast<size_t>(y) * row]);
	return out;
}

// libjpeg's errors jump back to encodeJpeg instead of ending the process.
struct JpegErrors {
	jpeg_error_mgr manager;
	jmp_buf back;
	unsigned char *buffer = nullptr;
	unsigned long size = 0;
};
void jpegFailed(j_common_ptr info) {
	longjmp(reinterpret_cast<JpegErrors *>(info->err)->back, 1);
}

// JPEG through libjpeg: one component for a gray image, three for colour.
bool encodeJpeg(const ImageObj &image, int quality, std::vector<uint8_t> &out, std::string &why) {
	jpeg_compress_struct info;
	JpegErrors errors;
	info.err = jpeg_std_error(&errors.manager);
	errors.manager.error_exit = jpegFailed;
	jpeg_create_compress(&info);
	bool done = !setjmp(errors.back);
	if (done) {
		jpeg_mem_dest(&info, &errors.buffer, &errors.size);
		info.image_width = static_cast<JDIMENSION>(image.width);
		info.image_height = static_cast<JDIMENSION>(image.height);
		info.input_components = image.channels;
		info.in_color_space = image.channels == 1 ? JCS_GRAYSCALE : JCS_RGB;
		jpeg_set_defaults(&info);
		jpeg_set_quality(&info, quality, TRUE);
		jpeg_start_compress(&info, TRUE);
		while (info.next_scanline < info.image_height) {
			JSAMPROW row = const_cast<JSAMPROW>(&image.pixels[static_cast<size_t>(info.next_scanline) * image.width * image.channels]);
			jpeg_write_scanlines(&info, &row, 1);
		}
		jpeg_finish_compress(&info);
		out.assign(errors.buffer, errors.buffer + errors.size);
	} else {
		why = "the JPEG encoder failed";
	}
	jpeg_destroy_compress(&info);
	free(errors.buffer);
	return done;
}

void pngAppend(png_structp png, png_bytep data, png_size_t size) {
	std::vector<uint8_t> *out = static_cast<std::vector<uint8_t> *>(png_get_io_ptr(png));
	out->insert(out->end(), data, data + size);
}

// PNG through libpng at a compression level of 0-9 (-1: libpng's default).
bool encodePng(const ImageObj &image, int level, std::vector<uint8_t> &out, std::string &why) {
	png_structp png = png_create_write_struct(PNG_LIBPNG_VER_STRING, nullptr, nullptr, nullptr);
	png_infop info = png_create_info_struct(png);
	bool done = !setjmp(png_jmpbuf(png));
	if (done) {
		png_set_write_fn(png, &out, pngAppend, nullptr);
		if (level >= 0)
			png_set_compression_level(png, level);
		png_set_IHDR(png, info, static_cast<png_uint_32>(image.width), static_cast<png_uint_32>(image.height), 8,
			image.channels == 1 ? PNG_COLOR_TYPE_GRAY : PNG_COLOR_TYPE_RGB, PNG_INTERLACE_NONE, PNG_COMPRESSION_TYPE_DEFAULT,
			PNG_FILTER_TYPE_DEFAULT);
		png_write_info(png, info);
		for (int y = 0; y < image.height; y++)
			png_write_row(png, &image.pixels[static_cast<size_t>(y) * image.width * image.channels]);
		png_write_end(png, nullptr);
	} else {
		why = "the PNG encoder failed";
	}
	png_destroy_write_struct(&png, &info);
	return done;
}

// PGM (P5, gray) or PPM (P6, RGB) written by hand.
std::vector<uint8_t> netpbm(const ImageObj &image, int channels) {
	std::string header = std::string(channels == 1 ? "P5" : "P6") + "\n" + std::to_string(image.width) + " " +
		std::to_string(image.height) + "\n255\n";
	std::vector<uint8_t> out(header.begin(), header.end());
	if (channels == 1) {
		ImagePtr gray = toGray(image);
		out.insert(out.end(), gray->pixels.begin(), gray->pixels.end());
	} else if (image.channels == 3) {
		out.insert(out.end(), image.pixels.begin(), image.pixels.end());
	} else {
		for (uint8_t v : image.pixels)
			out.insert(out.end(), 3, v);
	}
	return out;
}
}  // namespace

int decodeImage(const std::vector<uint8_t> &data, ImageObj &image, std::string &why) {
	Guard guard(lock);
	if (startsWith(data, {0xFF, 0x4F, 0xFF, 0x51}))
		return decodeJpeg2000(data, OPJ_CODEC_J2K, image, why) ? 0 : errReadImageFailure;
	if (startsWith(data, {0x00, 0x00, 0x00, 0x0C, 'j', 'P', ' ', ' ', 0x0D, 0x0A, 0x87, 0x0A}))
		return decodeJpeg2000(data, OPJ_CODEC_JP2, image, why) ? 0 : errReadImageFailure;
	if (startsWith(data, {0xFF, 0xA0})) {
		why = std::string("the data is a WSQ image, but ") + noWsq;
		return errReadWSQImageFailure;
	}
	bool known = startsWith(data, {0xFF, 0xD8, 0xFF}) || startsWith(data, {0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A}) ||
		startsWith(data, {'B', 'M'}) || startsWith(data, {'P', '5'}) || startsWith(data, {'P', '6'});
	if (!known) {
		why = "the data is no JPEG, PNG, BMP, PGM, PPM, JPEG 2000 or WSQ image";
		return errUnknownImageForma;
	}
	int w = 0, h = 0, comp = 0, channels = 3, size = static_cast<int>(data.size());
	uint8_t *pixels = nullptr;
	if (stbi_info_from_memory(data.data(), size, &w, &h, &comp)) {
		channels = comp <= 2 || grayPalette(data) ? 1 : 3;
		pixels = stbi_load_from_memory(data.data(), size, &w, &h, &comp, channels);
	}
	if (!pixels) {
		const char *reason = stbi_failure_reason();
		why = std::string("the image data cannot be decoded: ") + (reason && *reason ? reason : "damaged or unsupported");
		return errReadImageFailure;
	}
	image.width = w;
	image.height = h;
	image.channels = channels;
	image.pixels.assign(pixels, pixels + static_cast<size_t>(w) * h * image.channels);
	stbi_image_free(pixels);
	return 0;
}

int encodeImage(const ImageObj &image, int format, const WriteDescObj *descriptor, std::vector<uint8_t> &out,
	std::string &why) {
	Guard guard(lock);
	out.clear();
	if (format == FmtWsq || format == FmtWsq1000) {
		why = std::string(format == FmtWsq ? "Wsq" : "Wsq1000") + " cannot be written: " + noWsq;
		return errWriteImageFailure;
	}
	if (image.width <= 0 || image.height <= 0) {
		why = "the image to write is empty";
		return errWriteImageFailure;
	}
	int w = image.width, h = image.height, ch = image.channels, written = 1;
	switch (format) {
	case FmtJpeg:
		return encodeJpeg(image, descriptor && descriptor->jpegQuality > 0 ? descriptor->jpegQuality : 90, out, why) ? 0 : errWriteImageFailure;
	case FmtPng:
		return encodePng(image, descriptor ? descriptor->pngLevel : -1, out, why) ? 0 : errWriteImageFailure;
	case FmtBmp:
		if (ch == 1)
			out = grayBmp(image);
		else
			written = stbi_write_bmp_to_func(appendBytes, &out, w, h, ch, image.pixels.data());
		break;
	case FmtPgm:
	case FmtPpm:
		out = netpbm(image, format == FmtPgm ? 1 : 3);
		break;
	case FmtJpeg2000:
		return encodeJpeg2000(image, descriptor, out, why) ? 0 : errWriteImageFailure;
	}
	if (!written) {
		why = "the encoder failed for image format " + std::to_string(format);
		return errWriteImageFailure;
	}
	return 0;
}

}  // namespace standin
