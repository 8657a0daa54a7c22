// Stand-in for the native SDK library: image codecs. JPEG, PNG, BMP, PGM and PPM are read with
// Debian's stb_image, JPEG 2000 (J2K codestream or JP2) with OpenJPEG, each told by its content;
// JPEG, PNG and BMP are written with stb_image_write, JPEG 2000 with OpenJPEG, PGM and PPM by hand.
// No served package reads or writes WSQ.
#include "standin.h"

#include <openjpeg.h>

#include <algorithm>
#include <cmath>
#include <cstdio>
#include <cstring>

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

void ignoreMessage(const char *, void *) {}
void keepMessage(const char *text, void *user) {
	std::string *kept = static_cast<std::string *>(user);
	if (kept->empty()) {
		*kept = text;
		while (!kept->empty() && (kept->back() == '\n' || kept->back() == '\r'))
			kept->pop_back();
	}
}

// A codec whose errors go to message and whose warnings and notes are dropped.
opj_codec_t *openCodec(opj_codec_t *codec, std::string &message) {
	opj_set_error_handler(codec, keepMessage, &message);
	opj_set_warning_handler(codec, ignoreMessage, nullptr);
	opj_set_info_handler(codec, ignoreMessage, nullptr);
	return codec;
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
	std::string message;
	opj_codec_t *codec = openCodec(opj_create_decompress(format), message);
	opj_stream_t *stream = memoryStream(m);
	opj_dparameters_t parameters;
	opj_set_default_decoder_parameters(&parameters);
	opj_image_t *decoded = nullptr;
	bool done = opj_setup_decoder(codec, &parameters) && opj_read_header(stream, codec, &decoded) &&
		opj_decode(codec, stream, decoded) && opj_end_decompress(codec, stream);
	if (done)
		done = fromOpenJpeg(*decoded, image, why);
	else
		why = "the JPEG 2000 data cannot be decoded: " + (message.empty() ? std::string("damaged") : message);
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
	std::string message;
	opj_codec_t *codec = openCodec(opj_create_compress(OPJ_CODEC_JP2), message);
	opj_stream_t *stream = memoryStream(m);
	bool done = opj_setup_encoder(codec, &parameters, raw) && opj_start_compress(codec, raw, stream) &&
		opj_encode(codec, stream) && opj_end_compress(codec, stream);
	if (!done)
		why = "the JPEG 2000 encoder failed: " + (message.empty() ? std::string("no reason given") : message);
	opj_stream_destroy(stream);
	opj_destroy_codec(codec);
	opj_image_destroy(raw);
	return done;
}

void appendBytes(void *user, void *data, int size) {
	std::vector<uint8_t> *out = static_cast<std::vector<uint8_t> *>(user);
	out->insert(out->end(), static_cast<uint8_t *>(data), static_cast<uint8_t *>(data) + size);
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
		char start[40] = "";
		for (size_t i = 0; i < data.size() && i < 4; i++)
			std::snprintf(start + i * 3, 4, " %02X", data[i]);
		why = "the " + std::to_string(data.size()) + " bytes (starting" + (data.empty() ? " with nothing" : start) +
			") are no JPEG, PNG, BMP, PGM, PPM, JPEG 2000 or WSQ image";
		return errUnknownImageForma;
	}
	int w = 0, h = 0, comp = 0, size = static_cast<int>(data.size());
	uint8_t *pixels = nullptr;
	if (stbi_info_from_memory(data.data(), size, &w, &h, &comp))
		pixels = stbi_load_from_memory(data.data(), size, &w, &h, &comp, comp <= 2 ? 1 : 3);
	if (!pixels) {
		const char *reason = stbi_failure_reason();
		why = std::string("the image data cannot be decoded: ") + (reason && *reason ? reason : "damaged or unsupported");
		return errReadImageFailure;
	}
	image.width = w;
	image.height = h;
	image.channels = comp <= 2 ? 1 : 3;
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
	if (format < FmtJpeg || format > FmtWsq1000) {
		why = "image format " + std::to_string(format) + " is no Types.ImageFormat";
		return errInvalidInputParameter;
	}
	if (image.width <= 0 || image.height <= 0) {
		why = "the image to write is empty";
		return errWriteImageFailure;
	}
	int w = image.width, h = image.height, ch = image.channels, written = 1;
	switch (format) {
	case FmtJpeg:
		written = stbi_write_jpg_to_func(appendBytes, &out, w, h, ch, image.pixels.data(),
			descriptor && descriptor->jpegQuality > 0 ? descriptor->jpegQuality : 90);
		break;
	case FmtPng: {
		int level = stbi_write_png_compression_level;
		if (descriptor && descriptor->pngLevel >= 0)
			stbi_write_png_compression_level = descriptor->pngLevel;
		written = stbi_write_png_to_func(appendBytes, &out, w, h, ch, image.pixels.data(), w * ch);
		stbi_write_png_compression_level = level;
		break;
	}
	case FmtBmp:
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
