// Stand-in for the native SDK library: handles, errors, out-parameters, checksums, and the natives
// of Core, Common, CustomException, License and Blob.
#include "standin.h"

#include <cstdio>
#include <cstring>
#include <fstream>
#include <iterator>
#include <set>

#include "com_galrilin_sdk_foundation_Blob.h"
#include "com_galrilin_sdk_foundation_Common.h"
#include "com_galrilin_sdk_foundation_Core.h"
#include "com_galrilin_sdk_foundation_CustomException.h"
#include "com_galrilin_sdk_foundation_License.h"

namespace standin {

std::recursive_mutex lock;

namespace {
std::set<Box *> &liveBoxes() {
	static std::set<Box *> boxes;
	return boxes;
}

struct ErrorRecord {
	int code;
	std::string details;
};
std::map<jlong, ErrorRecord> &errors() {
	static std::map<jlong, ErrorRecord> records;
	return records;
}
}  // namespace

jlong box(std::shared_ptr<Object> object) {
	Guard guard(lock);
	Box *b = new Box{object};
	liveBoxes().insert(b);
	return reinterpret_cast<jlong>(b);
}

bool unbox(jlong handle) {
	Guard guard(lock);
	Box *b = reinterpret_cast<Box *>(handle);
	if (handle == 0 || liveBoxes().erase(b) == 0)
		return false;
	delete b;
	errors().erase(handle);
	return true;
}

std::shared_ptr<Object> lookup(jlong handle) {
	Guard guard(lock);
	Box *b = reinterpret_cast<Box *>(handle);
	if (handle == 0 || liveBoxes().count(b) == 0)
		return nullptr;
	return b->object;
}

const char *errorName(int code) {
	switch (code) {
	case errInvalidInputParameter: return "invalid input parameter";
	case errInvalidHandle: return "invalid handle";
	case errOutOfRange: return "out of range";
	case errStorageFileCreateFailure: return "storage file create failure";
	case errStorageFileWriteFailure: return "storage file write failure";
	case errStorageFileReadFailure: return "storage file read failure";
	case errTemplateCreation: return "template creation failed";
	case errFaceDetection: return "face detection failed";
	case errIrisISOImageNotAvailable: return "iris ISO image not available";
	case errStandardImageCreation: return "standard image creation failed";
	case errTemplateMatching: return "template matching failed";
	case errTemplateValidation: return "template validation failed";
	case errIOError: return "I/O error";
	case errCacheTransactionIdNotUnique: return "transaction id not unique";
	case errCacheTransactionIdNotFound: return "transaction id not found";
	case errCacheStorageNotFound: return "storage not found";
	case errUnknownImageForma: return "unknown image format";
	case errReadImageFailure: return "read image failure";
	case errWriteImageFailure: return "write image failure";
	case errReadWSQImageFailure: return "read WSQ image failure";
	default: return "error";
	}
}

bool fail(jlong handle, int code, const std::string &details) {
	Guard guard(lock);
	errors()[handle] = ErrorRecord{code, details};
	return false;
}

bool ok(jlong handle) {
	Guard guard(lock);
	errors().erase(handle);
	return true;
}

bool inRange(jlong handle, jint index, size_t size, const std::string &of) {
	if (index >= 0 && static_cast<size_t>(index) < size)
		return true;
	return fail(handle, errOutOfRange, "index " + std::to_string(index) + " is outside the " + std::to_string(size) + " " + of);
}

// ---- Out-parameters ----
namespace {
void setField(JNIEnv *env, jobject boxed, const char *sig, jvalue value) {
	if (boxed == nullptr)
		return;
	jclass cls = env->GetObjectClass(boxed);
	jfieldID id = env->GetFieldID(cls, "value", sig);
	switch (sig[0]) {
	case 'I': env->SetIntField(boxed, id, value.i); break;
	case 'J': env->SetLongField(boxed, id, value.j); break;
	case 'F': env->SetFloatField(boxed, id, value.f); break;
	case 'Z': env->SetBooleanField(boxed, id, value.z); break;
	}
	env->DeleteLocalRef(cls);
}
}  // namespace

void setInt(JNIEnv *env, jobject boxed, jint value) {
	jvalue v;
	v.i = value;
	setField(env, boxed, "I", v);
}
void setLong(JNIEnv *env, jobject boxed, jlong value) {
	jvalue v;
	v.j = value;
	setField(env, boxed, "J", v);
}
void setFloat(JNIEnv *env, jobject boxed, jfloat value) {
	jvalue v;
	v.f = value;
	setField(env, boxed, "F", v);
}
void setBool(JNIEnv *env, jobject boxed, bool value) {
	jvalue v;
	v.z = value ? JNI_TRUE : JNI_FALSE;
	setField(env, boxed, "Z", v);
}

jlong boxedValue(JNIEnv *env, jobject boxed) {
	if (boxed == nullptr)
		return 0;
	jclass cls = env->FindClass("java/lang/Number");
	jlong value = env->CallLongMethod(boxed, env->GetMethodID(cls, "longValue", "()J"));
	env->DeleteLocalRef(cls);
	return value;
}

void append(JNIEnv *env, jobject buffer, const std::string &text) {
	if (buffer == nullptr)
		return;
	jclass cls = env->GetObjectClass(buffer);
	jmethodID id = env->GetMethodID(cls, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
	jstring s = env->NewStringUTF(text.c_str());
	jobject result = env->CallObjectMethod(buffer, id, s);
	env->DeleteLocalRef(result);
	env->DeleteLocalRef(s);
	env->DeleteLocalRef(cls);
}

std::string str(JNIEnv *env, jstring text) {
	if (text == nullptr)
		return std::string();
	const char *chars = env->GetStringUTFChars(text, nullptr);
	std::string result(chars);
	env->ReleaseStringUTFChars(text, chars);
	return result;
}

jbyteArray bytes(JNIEnv *env, const std::vector<uint8_t> &data) {
	jbyteArray array = env->NewByteArray(static_cast<jsize>(data.size()));
	env->SetByteArrayRegion(array, 0, static_cast<jsize>(data.size()), reinterpret_cast<const jbyte *>(data.data()));
	return array;
}

std::vector<uint8_t> bytes(JNIEnv *env, jbyteArray data) {
	std::vector<uint8_t> result;
	if (data == nullptr)
		return result;
	result.resize(env->GetArrayLength(data));
	env->GetByteArrayRegion(data, 0, static_cast<jsize>(result.size()), reinterpret_cast<jbyte *>(result.data()));
	return result;
}

// ---- Checksums, files ----
uint32_t crc32(const uint8_t *data, size_t size) {
	static uint32_t table[256];
	static bool filled = false;
	if (!filled) {
		for (uint32_t i = 0; i < 256; i++) {
			uint32_t c = i;
			for (int k = 0; k < 8; k++)
				c = (c & 1) ? 0xEDB88320u ^ (c >> 1) : c >> 1;
			table[i] = c;
		}
		filled = true;
	}
	uint32_t crc = 0xFFFFFFFFu;
	for (size_t i = 0; i < size; i++)
		crc = table[(crc ^ data[i]) & 0xFF] ^ (crc >> 8);
	return crc ^ 0xFFFFFFFFu;
}

bool readFile(const std::string &path, std::vector<uint8_t> &data) {
	std::ifstream in(path, std::ios::binary);
	if (!in)
		return false;
	try {  // a folder opens, but its read throws
		data.assign(std::istreambuf_iterator<char>(in), std::istreambuf_iterator<char>());
	} catch (const std::exception &) {
		return false;
	}
	return !in.bad();
}

bool writeFile(const std::string &path, const std::vector<uint8_t> &data) {
	std::ofstream out(path, std::ios::binary | std::ios::trunc);
	if (!out)
		return false;
	out.write(reinterpret_cast<const char *>(data.data()), static_cast<std::streamsize>(data.size()));
	return static_cast<bool>(out);
}

namespace {
std::string configurationPath;

// The licence stand-in: it accepts nothing.
struct LicenseObj : Object {
	const char *kind() const override { return "License"; }
};
}  // namespace

}  // namespace standin

using namespace standin;

// ---- CustomException ----
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_CustomException_fbsGetLastErrorVerbose(JNIEnv *env, jobject,
	jlong handle, jobject value, jobject message, jobject details, jobject severity) {
	int code;
	std::string text;
	{
		Guard guard(lock);
		auto found = errors().find(handle);
		if (found == errors().end())
			return JNI_FALSE;
		code = found->second.code;
		text = found->second.details;
	}
	setInt(env, value, code);
	append(env, message, errorName(code));
	append(env, details, text);
	setInt(env, severity, 3);
	return JNI_TRUE;
}

// ---- Core ----
JNIEXPORT jstring JNICALL Java_com_galrilin_sdk_foundation_Core_fbsGetObjectInformation(JNIEnv *env, jobject self, jint type) {
	jclass cls = env->GetObjectClass(self);
	jmethodID getClass = env->GetMethodID(cls, "getClass", "()Ljava/lang/Class;");
	jobject classObject = env->CallObjectMethod(self, getClass);
	jclass classClass = env->GetObjectClass(classObject);
	jmethodID getName = env->GetMethodID(classClass, "getName", "()Ljava/lang/String;");
	std::string name = str(env, static_cast<jstring>(env->CallObjectMethod(classObject, getName)));
	jfieldID field = env->GetFieldID(cls, "internalHandle", "J");
	jlong handle = env->GetLongField(self, field);
	std::shared_ptr<Object> object = lookup(handle);
	std::string text = "class " + name + ", handle " + std::to_string(handle) + ", native object " +
		(object ? std::string(object->kind()) : std::string("none"));
	if (type > 0)
		text += ", stand-in for the native SDK library";
	return env->NewStringUTF(text.c_str());
}

// ---- Common ----
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Common_fbsSetGlobalConfigurationPath(JNIEnv *env, jclass, jstring path) {
	std::string p = str(env, path);
	std::ifstream in(p);
	if (!in)
		return JNI_FALSE;
	Guard guard(lock);
	configurationPath = p;
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_galrilin_sdk_foundation_Common_fbsGetFoundationVersionStr(JNIEnv *env, jclass) {
	return env->NewStringUTF("8.5.3.0");
}

JNIEXPORT void JNICALL Java_com_galrilin_sdk_foundation_Common_fbsGetFoundationVersion(JNIEnv *env, jclass, jobject major,
	jobject minor, jobject tiny, jobject build, jobject message) {
	setInt(env, major, 8);
	setInt(env, minor, 5);
	setInt(env, tiny, 3);
	setInt(env, build, 0);
	append(env, message, "stand-in for the native SDK library");
}

// ---- License ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_License_fbsCreateLicense(JNIEnv *, jobject) {
	return box(std::make_shared<LicenseObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_License_fbsDestroyLicense(JNIEnv *, jobject, jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_License_fbsAddLicense(JNIEnv *env, jobject, jlong handle,
	jstring productId, jstring, jstring) {
	if (!get<LicenseObj>(handle))
		return JNI_FALSE;
	return fail(handle, errInvalidInputParameter,
		"no licence is accepted by the stand-in for the native SDK library (product " + str(env, productId) + ")");
}

// ---- Blob ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_Blob_fbsCreateBlob(JNIEnv *, jobject) {
	return box(std::make_shared<BlobObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Blob_fbsDestroyBlob(JNIEnv *, jobject, jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Blob_fbsBlobWriteToFile(JNIEnv *env, jobject, jlong handle, jstring file) {
	auto blob = get<BlobObj>(handle);
	if (!blob)
		return JNI_FALSE;
	std::string path = str(env, file);
	if (!writeFile(path, blob->data))
		return fail(handle, errIOError, "cannot write the file '" + path + "'");
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Blob_fbsBlobCalculateChecksum(JNIEnv *env, jobject, jlong handle, jobject checksum) {
	auto blob = get<BlobObj>(handle);
	if (!blob)
		return JNI_FALSE;
	setLong(env, checksum, static_cast<jlong>(crc32(blob->data)));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Blob_fbsBlobGetDataPointer(JNIEnv *env, jobject, jlong handle, jobject data, jobject size) {
	auto blob = get<BlobObj>(handle);
	if (!blob)
		return JNI_FALSE;
	setLong(env, data, reinterpret_cast<jlong>(blob->data.data()));
	setInt(env, size, static_cast<jint>(blob->data.size()));
	return ok(handle);
}

JNIEXPORT jbyteArray JNICALL Java_com_galrilin_sdk_foundation_Blob_fbsBlobGetData(JNIEnv *env, jobject, jlong handle) {
	auto blob = get<BlobObj>(handle);
	if (!blob)
		return nullptr;
	ok(handle);
	return bytes(env, blob->data);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Blob_fbsBlobLoadFromFile(JNIEnv *env, jobject, jlong handle, jstring file) {
	auto blob = get<BlobObj>(handle);
	if (!blob)
		return JNI_FALSE;
	std::string path = str(env, file);
	std::vector<uint8_t> data;
	if (!readFile(path, data))
		return fail(handle, errIOError, "cannot read the file '" + path + "'");
	blob->data.swap(data);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_Blob_fbsBlobLoadFromMemoryArray(JNIEnv *env, jobject, jlong handle, jbyteArray memory) {
	auto blob = get<BlobObj>(handle);
	if (!blob)
		return JNI_FALSE;
	blob->data = bytes(env, memory);
	return ok(handle);
}
