// Stand-in for the native SDK library: the natives of TemplateMatcherConfiguration, ProbeDescriptor,
// ProbeSampleDescriptor and ResultList (the matching part's objects, matching.h).
#include "matching.h"

#include "com_galrilin_sdk_foundation_ProbeDescriptor.h"
#include "com_galrilin_sdk_foundation_ProbeSampleDescriptor.h"
#include "com_galrilin_sdk_foundation_ResultList.h"
#include "com_galrilin_sdk_foundation_TemplateMatcherConfiguration.h"

namespace standin {
namespace {
const char *parameterNames[ParCount] = {"ResultLengthMin", "ResultLengthMax", "ResultLengthLocalPercentage",
	"ResultLengthGlobalPercentage", "UseNormalization"};

bool setList(JNIEnv *env, jlong handle, jint type, jlongArray ids, jint count, bool persons) {
	Guard guard(lock);
	auto descriptor = get<ProbeDescriptorObj>(handle);
	if (!descriptor)
		return false;
	const char *what = persons ? "person" : "transaction";
	jsize length = ids ? env->GetArrayLength(ids) : 0;
	if (count < 0 || count > length)
		return fail(handle, errInvalidInputParameter, std::string(what) + " list count " + std::to_string(count) +
			" is not within the " + std::to_string(length) + " ids given");
	std::vector<jlong> values(count);
	if (count > 0)
		env->GetLongArrayRegion(ids, 0, count, values.data());
	IdList &list = persons ? descriptor->persons : descriptor->transactions;
	list.set = true;
	list.exclude = type == 1;
	list.ids = std::set<int64_t>(values.begin(), values.end());
	return ok(handle);
}

// The result at index; null (errOutOfRange recorded) when there is none.
const Result *resultAt(jlong handle, jint index) {
	auto list = get<ResultListObj>(handle);
	if (!list)
		return nullptr;
	return inRange(handle, index, list->results.size(), "results") ? &list->results[index] : nullptr;
}

// The instances of a result's modality (Any: of every modality), in order.
std::vector<std::pair<int, const InstanceResult *>> instancesOf(const Result &result, int modality) {
	std::vector<std::pair<int, const InstanceResult *>> instances;
	for (auto &m : result.modalities)
		if (modality == ModAny || m.first == modality)
			for (auto &i : m.second.instances)
				instances.push_back(std::make_pair(i.first, &i.second));
	return instances;
}

// The scores of a result's instance; null when it has none (recorded when report).
const InstanceResult *instanceOf(jlong handle, jint index, const Result &result, int modality, int instance, bool report) {
	for (auto &i : instancesOf(result, modality))
		if (i.first == instance)
			return i.second;
	if (report)
		fail(handle, errInvalidInputParameter, "result " + std::to_string(index) + " has no scores for modality " +
			std::to_string(modality) + ", instance " + std::to_string(instance));
	return nullptr;
}

// The scores of a result's sample; null (recorded) when it has none.
const SampleResult *sampleOf(jlong handle, jint index, const Result &result, int modality, int instance, jlong sampleId) {
	const InstanceResult *i = instanceOf(handle, index, result, modality, instance, true);
	if (!i)
		return nullptr;
	auto found = i->samples.find(sampleId);
	if (found != i->samples.end())
		return &found->second;
	fail(handle, errInvalidInputParameter, "result " + std::to_string(index) + " has no scores for sample " +
		std::to_string(sampleId) + " of modality " + std::to_string(modality) + ", instance " + std::to_string(instance));
	return nullptr;
}
}  // namespace
}  // namespace standin

using namespace standin;

// ---- TemplateMatcherConfiguration ----
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcherConfiguration_fbsDestroyFbsTemplateMatcherConfigurationHandle(
	JNIEnv *, jobject, jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcherConfiguration_fbsTemplateMatcherConfigurationGetNumberOfPasses(
	JNIEnv *env, jobject, jlong handle, jobject count) {
	Guard guard(lock);
	auto configuration = get<ConfigurationObj>(handle);
	if (!configuration)
		return JNI_FALSE;
	setInt(env, count, static_cast<jint>(configuration->passes.size()));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcherConfiguration_fbsTemplateMatcherConfigurationGetModalityInstanceAlgorithm(
	JNIEnv *env, jobject, jlong handle, jint passIndex, jobject modality, jobject instance, jobject algorithm) {
	Guard guard(lock);
	auto configuration = get<ConfigurationObj>(handle);
	if (!configuration)
		return JNI_FALSE;
	if (!inRange(handle, passIndex, configuration->passes.size(), "passes"))
		return JNI_FALSE;
	const Pass &pass = configuration->passes[passIndex];
	setInt(env, modality, pass.modality);
	setInt(env, instance, pass.instance);
	setInt(env, algorithm, pass.algorithm);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcherConfiguration_fbsTemplateMatcherConfigurationSetParameter(
	JNIEnv *, jobject, jlong handle, jint modality, jint instance, jint algorithm, jint parameter, jfloat value) {
	Guard guard(lock);
	auto configuration = get<ConfigurationObj>(handle);
	if (!configuration)
		return JNI_FALSE;
	bool percentage = parameter == ParLocal || parameter == ParGlobal;
	if (!(value >= 0) || (percentage && value > 100))
		return fail(handle, errOutOfRange, std::string(parameterNames[parameter]) + " " + std::to_string(value) +
			(percentage ? " is not within 0 to 100" : " is below 0"));
	Parameters parameters = configuration->lookup(modality, instance, algorithm);
	parameters[parameter] = value;
	configuration->parameters[PassKey(modality, instance, algorithm)] = parameters;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_TemplateMatcherConfiguration_fbsTemplateMatcherConfigurationGetParameter(
	JNIEnv *env, jobject, jlong handle, jint modality, jint instance, jint algorithm, jint parameter, jobject value) {
	Guard guard(lock);
	auto configuration = get<ConfigurationObj>(handle);
	if (!configuration)
		return JNI_FALSE;
	setFloat(env, value, configuration->lookup(modality, instance, algorithm)[parameter]);
	return ok(handle);
}

// ---- ProbeDescriptor ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_ProbeDescriptor_fbsCreateProbeDescriptor(JNIEnv *, jobject) {
	return box(std::make_shared<ProbeDescriptorObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ProbeDescriptor_fbsDestroyProbeDescriptor(JNIEnv *, jobject, jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ProbeDescriptor_fbsProbeDescriptorSetPersonList(JNIEnv *env, jobject,
	jlong handle, jint type, jlongArray ids, jint count) {
	return setList(env, handle, type, ids, count, true);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ProbeDescriptor_fbsProbeDescriptorSetTransactionList(JNIEnv *env, jobject,
	jlong handle, jint type, jlongArray ids, jint count) {
	return setList(env, handle, type, ids, count, false);
}

// The descriptor holds the configuration itself: identify uses it even after its box is destroyed.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ProbeDescriptor_fbsProbeDescriptorSetConfiguration(JNIEnv *env, jobject,
	jlong handle, jobject configurationHandle) {
	Guard guard(lock);
	auto descriptor = get<ProbeDescriptorObj>(handle);
	auto configuration = descriptor ? get<ConfigurationObj>(boxedValue(env, configurationHandle), handle) : nullptr;
	if (!configuration)
		return JNI_FALSE;
	descriptor->configuration = configuration;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ProbeDescriptor_fbsProbeDescriptorAddSampleDesctiptor(JNIEnv *env, jobject,
	jlong handle, jobject sampleHandle) {
	Guard guard(lock);
	auto descriptor = get<ProbeDescriptorObj>(handle);
	auto sample = descriptor ? get<ProbeSampleDescriptorObj>(boxedValue(env, sampleHandle), handle) : nullptr;
	if (!sample)
		return JNI_FALSE;
	descriptor->samples.push_back(sample);
	return ok(handle);
}

// ---- ProbeSampleDescriptor ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_ProbeSampleDescriptor_fbsCreateProbeSampleDescriptor(JNIEnv *, jobject) {
	return box(std::make_shared<ProbeSampleDescriptorObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ProbeSampleDescriptor_fbsDestroyProbeSampleDescriptor(JNIEnv *, jobject,
	jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ProbeSampleDescriptor_fbsProbeSampleDescriptorSetSampleId(JNIEnv *, jobject,
	jlong handle, jint modality, jint instance, jlong sampleId) {
	Guard guard(lock);
	auto sample = get<ProbeSampleDescriptorObj>(handle);
	if (!sample)
		return JNI_FALSE;
	sample->modality = modality;
	sample->instance = instance;
	sample->sampleId = sampleId;
	sample->sampleSet = true;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ProbeSampleDescriptor_fbsProbeSampleDescriptorSetFingerPalmMaxRotation(JNIEnv *,
	jobject, jlong handle, jint rotation) {
	Guard guard(lock);
	auto sample = get<ProbeSampleDescriptorObj>(handle);
	if (!sample)
		return JNI_FALSE;
	if (rotation < 0)
		return fail(handle, errOutOfRange, "max rotation " + std::to_string(rotation) + " is below 0");
	sample->maxRotation = rotation;
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ProbeSampleDescriptor_fbsProbeSampleDescriptorSetFingerPalmMaxDisplacement(
	JNIEnv *, jobject, jlong handle, jint displacement) {
	Guard guard(lock);
	auto sample = get<ProbeSampleDescriptorObj>(handle);
	if (!sample)
		return JNI_FALSE;
	if (displacement < 0)
		return fail(handle, errOutOfRange, "max displacement " + std::to_string(displacement) + " is below 0");
	sample->maxDisplacement = displacement;
	return ok(handle);
}

// ---- ResultList ----
JNIEXPORT jlong JNICALL Java_com_galrilin_sdk_foundation_ResultList_fbsCreateResultList(JNIEnv *, jobject) {
	return box(std::make_shared<ResultListObj>());
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ResultList_fbsDestroyResultList(JNIEnv *, jobject, jlong handle) {
	return unbox(handle) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ResultList_fbsResultListNumberResults(JNIEnv *env, jobject, jlong handle,
	jobject count) {
	Guard guard(lock);
	auto list = get<ResultListObj>(handle);
	if (!list)
		return JNI_FALSE;
	setInt(env, count, static_cast<jint>(list->results.size()));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ResultList_fbsResultListGetIds(JNIEnv *env, jobject, jlong handle, jint index,
	jobject personId, jobject transactionId) {
	Guard guard(lock);
	const Result *result = resultAt(handle, index);
	if (!result)
		return JNI_FALSE;
	setLong(env, personId, result->personId);
	setLong(env, transactionId, result->transactionId);
	return ok(handle);
}

// Modality Any: the result's score.
JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ResultList_fbsResultListGetScore(JNIEnv *env, jobject, jlong handle, jint index,
	jint modality, jobject score) {
	Guard guard(lock);
	const Result *result = resultAt(handle, index);
	if (!result)
		return JNI_FALSE;
	auto found = result->modalities.find(modality);
	if (modality != ModAny && found == result->modalities.end())
		return fail(handle, errInvalidInputParameter, "result " + std::to_string(index) + " has no scores for modality " + std::to_string(modality));
	setFloat(env, score, modality == ModAny ? result->score : found->second.score);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ResultList_fbsResultListNumberInstances(JNIEnv *env, jobject, jlong handle,
	jint index, jint modality, jobject count) {
	Guard guard(lock);
	const Result *result = resultAt(handle, index);
	if (!result)
		return JNI_FALSE;
	setInt(env, count, static_cast<jint>(instancesOf(*result, modality).size()));
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ResultList_fbsResultListGetInstance(JNIEnv *env, jobject, jlong handle,
	jint index, jint modality, jint instanceIndex, jobject instance) {
	Guard guard(lock);
	const Result *result = resultAt(handle, index);
	if (!result)
		return JNI_FALSE;
	auto instances = instancesOf(*result, modality);
	if (!inRange(handle, instanceIndex, instances.size(), "instances of modality " + std::to_string(modality) + " in result " +
			std::to_string(index)))
		return JNI_FALSE;
	setInt(env, instance, instances[instanceIndex].first);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ResultList_fbsResultListNumberSamples(JNIEnv *env, jobject, jlong handle,
	jint index, jint modality, jint instance, jobject count) {
	Guard guard(lock);
	const Result *result = resultAt(handle, index);
	if (!result)
		return JNI_FALSE;
	const InstanceResult *i = instanceOf(handle, index, *result, modality, instance, false);
	setInt(env, count, i ? static_cast<jint>(i->samples.size()) : 0);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ResultList_fbsResultListGetSampleId(JNIEnv *env, jobject, jlong handle,
	jint index, jint modality, jint instance, jint sampleIndex, jobject sampleId) {
	Guard guard(lock);
	const Result *result = resultAt(handle, index);
	const InstanceResult *i = result ? instanceOf(handle, index, *result, modality, instance, true) : nullptr;
	if (!i)
		return JNI_FALSE;
	if (!inRange(handle, sampleIndex, i->samples.size(), "samples of instance " + std::to_string(instance) + " in result " +
			std::to_string(index)))
		return JNI_FALSE;
	setLong(env, sampleId, std::next(i->samples.begin(), sampleIndex)->first);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ResultList_fbsResultListGetSampleScore(JNIEnv *env, jobject, jlong handle,
	jint index, jint modality, jint instance, jlong sampleId, jobject score) {
	Guard guard(lock);
	const Result *result = resultAt(handle, index);
	const SampleResult *sample = result ? sampleOf(handle, index, *result, modality, instance, sampleId) : nullptr;
	if (!sample)
		return JNI_FALSE;
	setFloat(env, score, sample->score);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ResultList_fbsResultListGetAlgorithmScore(JNIEnv *env, jobject, jlong handle,
	jint index, jint modality, jint instance, jlong sampleId, jint algorithm, jobject score) {
	Guard guard(lock);
	const Result *result = resultAt(handle, index);
	const SampleResult *sample = result ? sampleOf(handle, index, *result, modality, instance, sampleId) : nullptr;
	if (!sample)
		return JNI_FALSE;
	auto found = sample->algorithms.find(algorithm);
	if (found == sample->algorithms.end())
		return fail(handle, errInvalidInputParameter, "result " + std::to_string(index) + " has no score of algorithm " +
			std::to_string(algorithm) + " for sample " + std::to_string(sampleId));
	setFloat(env, score, found->second);
	return ok(handle);
}

JNIEXPORT jboolean JNICALL Java_com_galrilin_sdk_foundation_ResultList_fbsResultListGetBestSampleScore(JNIEnv *env, jobject, jlong handle,
	jint index, jint modality, jint instance, jobject bestSampleId, jobject bestScore) {
	Guard guard(lock);
	const Result *result = resultAt(handle, index);
	const InstanceResult *i = result ? instanceOf(handle, index, *result, modality, instance, true) : nullptr;
	if (!i)
		return JNI_FALSE;
	setLong(env, bestSampleId, i->bestSample);
	setFloat(env, bestScore, i->score);
	return ok(handle);
}

// Empty when the result's record has no SID.
JNIEXPORT jbyteArray JNICALL Java_com_galrilin_sdk_foundation_ResultList_fbsResultListGetSID(JNIEnv *env, jobject, jlong handle, jint index) {
	Guard guard(lock);
	const Result *result = resultAt(handle, index);
	if (!result)
		return nullptr;
	ok(handle);
	return bytes(env, result->sid);
}
