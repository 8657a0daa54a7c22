// Stand-in for the native SDK library (libABISFoundationSDK_JNI): the matching part's objects
// (configuration, probe descriptors, result lists) and the comparison of two records, shared by
// matching.cpp (TemplateMatcher, Verifier) and matching_results.cpp (the other natives).
#pragma once

#include "standin.h"

#include <array>
#include <set>

namespace standin {

// The five parameters of a pass, in the order of TemplateMatcherConfiguration.MatchingParameter.
enum MatchingParameter { ParMin = 0, ParMax = 1, ParLocal = 2, ParGlobal = 3, ParNormalization = 4, ParCount = 5 };
typedef std::array<float, ParCount> Parameters;
const Parameters DefaultParameters = {1, 100, 0, 100, 0};

// A pass: a modality, an instance (0, Unknown: all) and an algorithm.
struct Pass {
	int modality = 0, instance = 0, algorithm = 0;
};
typedef std::tuple<int, int, int> PassKey;  // modality, instance, algorithm

struct ConfigurationObj : Object {
	std::vector<Pass> passes;
	std::map<PassKey, Parameters> parameters;  // as set; the rest keep the defaults
	// Those set for the modality, instance and algorithm, else for the modality and algorithm with
	// instance Unknown, else the defaults.
	Parameters lookup(int modality, int instance, int algorithm) const;
	const char *kind() const override { return "TemplateMatcherConfiguration"; }
};
typedef std::shared_ptr<ConfigurationObj> ConfigurationPtr;

struct ProbeSampleDescriptorObj : Object {
	int modality = 0, instance = 0;  // instance Unknown: every instance of the modality
	int64_t sampleId = 0;
	bool sampleSet = false;
	int maxRotation = 0, maxDisplacement = 0;
	const char *kind() const override { return "ProbeSampleDescriptor"; }
};

// A person or transaction list: include (0) or exclude (1) the records whose ids it holds.
struct IdList {
	bool set = false, exclude = false;
	std::set<int64_t> ids;
	bool admits(int64_t id) const { return !set || (ids.count(id) > 0) != exclude; }
};

struct ProbeDescriptorObj : Object {
	IdList persons, transactions;
	ConfigurationPtr configuration;  // null: the matcher's own
	std::vector<std::shared_ptr<ProbeSampleDescriptorObj>> samples;  // empty: every probe sample
	const char *kind() const override { return "ProbeDescriptor"; }
};

// One compared record: scores of its samples per modality, instance, sample id and algorithm.
struct SampleResult {
	std::map<int, float> algorithms;
	float score = 0;  // best over algorithms
};
struct InstanceResult {
	std::map<int64_t, SampleResult> samples;
	int64_t bestSample = 0;
	float score = 0;  // best sample score
};
struct ModalityResult {
	std::map<int, InstanceResult> instances;
	float score = 0;  // mean over instances
};
struct Result {
	int64_t personId = 0, transactionId = 0;
	std::vector<uint8_t> sid;  // empty when the record has none
	std::map<int, ModalityResult> modalities;
	float score = 0;  // best modality score
};

struct ResultListObj : Object {
	std::vector<Result> results;  // best first
	const char *kind() const override { return "ResultList"; }
};

// The probe samples that take part: all, or those the descriptor's sample descriptors pick.
std::vector<SampleKey> probeSamples(const IdRecordObj &probe, const ProbeDescriptorObj *descriptor);
// The passes to run: the configuration's, or with none, one per (modality, algorithm) that the
// probe samples hold (instance Unknown).
std::vector<Pass> passesFor(const ConfigurationObj &configuration, const IdRecordObj &probe,
	const std::vector<SampleKey> &samples);
// Compares the probe samples with the gallery record for one pass, adds the algorithm scores to
// result and returns in passScore the record's score for the pass (mean over instances of the
// best sample score); false when no sample of the pass is held by both.
bool comparePass(const IdRecordObj &probe, const std::vector<SampleKey> &samples, const IdRecordObj &gallery,
	const Pass &pass, const ConfigurationObj &configuration, Result &result, float &passScore);
// Fills the ids and the sample, instance, modality and result scores from the algorithm scores.
void finishResult(const IdRecordObj &gallery, Result &result);

}  // namespace standin
