/*
 * Defines a set of nested enums, each pairing its constants with a fixed integer code so values
 * can move between enum form and plain int form. Every enum follows one pattern: a final int field
 * set by the constructor, getNumericValue() to read that code, and a static valueOf(int) that
 * scans values() in declaration order and returns the first constant whose code equals the
 * argument. An int with no matching constant makes valueOf(int) throw IllegalArgumentException
 * rather than return null, so callers converting codes from outside must expect that exception.
 * The int overload sits beside the compiler-generated valueOf(String), which still looks constants
 * up by name. In many of these enums the code differs from ordinal(), so stored or compared values
 * should go through getNumericValue().
 */
package com.galrilin.sdk.foundation;

/**
 * Holds no state of its own; nested enums are implicitly static, so callers write Types.Modality,
 * Types.Errors and so on without creating a Types instance.
 */
public class Types {

    /**
     * Error codes fall into bands with gaps between them: 1-16, 100-105, 150, 200, 300, 3101,
     * 400-402, 500-515, 600-602, 6100-6900 in steps of 100 plus 6901, and 20008-20012. A code in a
     * gap, such as 17 or 20011, matches no constant, so valueOf throws.
     */
    public enum Errors {
        /**
         * Declaration order is not strictly code order, since errFingerPalmTemplateNoMinutia(3101)
         * comes before errIOError(400); lookups are unaffected because every code in this enum is
         * distinct.
         */
        errInvalidInputParameter(1), errInvalidHandle(2), errOutOfRange(3), errOutOfMemory(4), errTryingToModifyReferenceCopy(
                5), errOutOfMemoryLeak(6), errOutOfMemoryFragmentation(7), errOutOfDiskSpace(
                8), errStorageFileOpenFailure(9), errStorageFileCreateFailure(
                10), errStorageFileWriteFailure(11), errStorageFileReadFailure(
                12), errStroageFileConfigurationMismatch(13), errTemplateTypeMismatch(
                14), errTemplateVersionMismatch(15), errSameObjectUsedByDifferentThreads(
                16), errTemplateCreation(100), errMalformedAlignmentData(101), errFaceDetection(
                102), errIrisSimCheckFailed(103), errTemplatePartialCreation(
                104), errIrisISOImageNotAvailable(105), errStandardImageCreation(
                150), errTemplateMatching(200), errTemplateValidation(300), errFingerPalmTemplateNoMinutia(
                3101), errIOError(400), errInternalException(401), errUnknownException(
                402), errCacheTransactionIdNotUnique(500), errCacheTemplateNotUnique(
                501), errCacheTransactionIdNotFound(502), errCacheTemplateNotFound(
                503), errCacheTemplateChecksumFailure(504), errCacheIdRecordChecksumFailure(
                505), errCacheStorageFileEntryChecksumFailure(506), errCacheStorageFileChecksumFailure(
                507), errCacheStorageMemoryError(508), errCacheStorageDiskError(
                509), errCacheStorageConsistencyFailure(510), errCacheTemplateTypeMismatch(
                511), errCacheTemplateVersionMismatch(512), errCacheTemplateBlockChecksumFailure(
                513), errCacheBioRecordChecksumFailure(514), errCacheStorageNotFound(
                515), errUnknownImageForma(600), errReadImageFailure(601), errWriteImageFailure(
                602), errReadJPGImageFailure(6100), errReadTIFImageFailure(
                6200), errReadGIFImageFailure(6300), errReadPNGImageFailure(
                6400), errReadWSQImageFailure(6500), errReadBMPImageFailure(
                6600), errReadPPMImageFailure(6700), errReadPGMImageFailure(
                6800), errReadJ2KImageFailure(6900), errReadFPJ2KImageFailure(
                6901), errLowOnMemory(20008), errLowOnMemoryLeak(20009), errLowOnMemoryFragmentation(
                20010), errLowDiskSpace(20012);

        /**
         * Enum constants here have no bodies, so protected leaves the field readable only from
         * this package or via getNumericValue(); being final, a constant's code is fixed once the
         * enum is initialized.
         */
        protected final int value;

        /**
         * Runs once per constant during class initialization, receiving the number written in
         * parentheses after that constant's name.
         */
        Errors(int value) {
            this.value = value;
        }

        /**
         * Inverse of valueOf(int) for every constant in this enum: errOutOfRange gives 3, and
         * valueOf(3) gives errOutOfRange back.
         */
        public int getNumericValue() {
            return value;
        }

        /**
         * Linear search: values() returns a fresh copy of the constants array on each call and the
         * loop compares codes one by one, so errLowDiskSpace (20012), declared last, is found only
         * after every earlier constant has been checked.
         */
        public static Errors valueOf(int value) {
            Errors[] values = values();
            for (Errors val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            // The message appends the raw int with no colon, so valueOf(17) fails with "No
            // matching constant for 17"; several sibling enums write ": " before the number
            // instead, so anything parsing these messages must accept both forms.
            throw new IllegalArgumentException("No matching constant for "
                    + value);
        }

    }

    /**
     * Codes 0 and 1 equal the ordinals; valueOf(2) or any negative int throws.
     */
    public enum ListType {
        Incudelist(0), Excudelist(1);

        protected final int value;

        ListType(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static ListType valueOf(int value) {
            ListType[] values = ListType.values();
            for (ListType val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for : " + value);
        }

    }

    /**
     * Codes 0 to 7 equal the ordinals, so valueOf(7) returns Wsq1000 after scanning the whole
     * array.
     */
    public enum ImageFormat {
        Jpeg(0), Jpeg2000(1), Pgm(2), Ppm(3), Png(4), Bmp(5), Wsq(6), Wsq1000(
                7);

        protected final int value;

        ImageFormat(int value) {
            this.value = value;
        }

        /**
         * Derives its text from toString(), which for these constants is the declared name, so
         * Wsq1000 gives "wsq1000".
         */
        public String lc() {
            return toString().toLowerCase();
        }

        /**
         * Same source as lc(), so Jpeg2000 gives "JPEG2000" and Png gives "PNG".
         */
        public String uc() {
            return toString().toUpperCase();
        }

        /**
         * Lowercases the whole name, then uppercases only its first character: Jpeg2000 becomes
         * "jpeg2000" and then "Jpeg2000". Every constant here is already written capital-first
         * with lowercase letters or digits after, so the result matches the declared name.
         */
        public String cap() {
            String str = toString().toLowerCase();
            // substring(0, 1) needs at least one character, which every enum constant name has;
            // substring(1, length) keeps the rest unchanged.
            return str.substring(0, 1).toUpperCase()
                    + str.substring(1, str.length());
        }

        public int getNumericValue() {
            return value;
        }

        public static ImageFormat valueOf(int value) {
            ImageFormat[] values = ImageFormat.values();
            for (ImageFormat val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for : " + value);
        }
    }

    /**
     * Two codes, 0 and 1, equal to the ordinals; any other int makes valueOf throw.
     */
    public enum ImageChannelSequence {
        Gray(0), Rgb(1);

        protected final int value;

        ImageChannelSequence(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static ImageChannelSequence valueOf(int value) {
            ImageChannelSequence[] values = values();
            for (ImageChannelSequence val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for : " + value);
        }
    }

    /**
     * Two codes, 0 and 1, equal to the ordinals; any other int makes valueOf throw.
     */
    public enum ImageDataOrder {
        Pixel(0), Plane(1);

        protected final int value;

        ImageDataOrder(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static ImageDataOrder valueOf(int value) {
            ImageDataOrder[] values = values();
            for (ImageDataOrder val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for : " + value);
        }
    }

    /**
     * Codes 0 to 4 follow declaration order, then Any jumps to 65535; valueOf(5) through
     * valueOf(65534) all throw, while valueOf(65535) returns Any after five failed comparisons.
     */
    public enum Modality {
        Unknown(0), Face(1), Fingerprint(2), Iris(3), Palm(4), Any(65535);

        protected final int value;

        Modality(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static Modality valueOf(int value) {
            Modality[] values = values();
            for (Modality val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for : " + value);
        }
    }

    /**
     * Codes are grouped by hundreds: 0 and 11, then 100-115 for the finger names, 200-201 for the
     * iris names and 300-315 for the palm names. A code outside these, such as 12 or 116, makes
     * valueOf throw.
     */
    public enum Instance {
        Unknown(0), FaceFrontal(
                11), FingerUnknown(100), FingerRightThumb(101), FingerRightIndex(
                102), FingerRightMiddle(103), FingerRightRing(104), FingerRightLittle(
                105), FingerLeftThumb(106), FingerLeftIndex(107), FingerLeftMiddle(
                108), FingerLeftRing(109), FingerLeftLittle(110), FingerPlainRightThumb(
                111), FingerPlainLeftThumb(112), FingerPlainRightSlap(113), FingerPlainLeftSlap(
                114), FingerPlainThumbs(115), IrisLeft(200), IrisRight(
                201), PalmRightFull(300), PalmRightWriters(301), PalmLeftFull(
                302), PalmLeftWriters(303), PalmRightLower(304), PalmRightUpper(
                305), PalmLeftLower(306), PalmLeftUpper(307), PalmRightOther(
                308), PalmLeftOther(309), PalmRightInterdigital(310), PalmRightThenar(
                311), PalmRightHypothenar(312), PalmLeftInterdigital(313), PalmLeftThenar(
                314), PalmLeftHypothenar(315);

        protected final int value;

        Instance(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static Instance valueOf(int value) {
            Instance[] values = values();
            for (Instance val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for : " + value);
        }
    }

    /**
     * Declared out of numeric order (23 before 21 and 9; Unknown at 255 before PalmL2m at 352), so
     * ordinal() and declaration order say nothing about code order. Lookups still work because
     * every code is distinct. Unknown here is 255, while Modality.Unknown and Instance.Unknown are
     * 0.
     */
    public enum Algorithm {
        FaceL1Jim(23), FaceHgmPyrBit(21), FaceLfaIlmSb(9), FaceHgmPyrBitSmwSb(
                25), FingerBioengine(101), FingerL1b(150), FingerL2f(
                151), FingerL2m(152), FingerL1v(153), FingerL2v(154), Iris2PiSdk(
                200), IrisDaugman2010(201), Unknown(
                255), PalmL2m(352);

        protected final int value;

        Algorithm(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static Algorithm valueOf(int value) {
            Algorithm[] values = values();
            for (Algorithm val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for : " + value);
        }
    }

    /**
     * Codes run without gaps from 0 to 14 and equal the ordinals; valueOf(15) throws.
     */
    public enum FingerPalmImpressionType {
        FingerImpressionLivePlain(0), FingerImpressionLiveRolled(1), FingerImpressionNonlivePlain(
                2), FingerImpressionNonliveRolled(3), FingerImpressionLatentImpression(
                4), FingerImpressionLatentTracing(5), FingerImpressionLatentPhoto(
                6), FingerImpressionLatentLift(
                7), FingerImpressionSwipe(8), PalmImpressionLiveScan(
                9), PalmImpressionNonLiveScan(10), PalmImpressionNonLatentImpression(
                11), PalmImpressionNonLatentTracing(
                12), PalmImpressionNonLatentPhoto(
                13), PalmImpressionNonLatentLift(14);

        protected final int value;

        FingerPalmImpressionType(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static FingerPalmImpressionType valueOf(int value) {
            FingerPalmImpressionType[] values = values();
            for (FingerPalmImpressionType val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for : " + value);
        }
    }

    /**
     * Codes start at 1, so each ordinal is one less than its code and valueOf(0) throws.
     */
    public enum StandardFaceImageGenerationMode {
        FaceIso(1), FaceAnsi(2);

        protected final int value;

        StandardFaceImageGenerationMode(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static StandardFaceImageGenerationMode valueOf(int value) {
            StandardFaceImageGenerationMode[] values = values();
            for (StandardFaceImageGenerationMode val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for : " + value);
        }
    }

    /**
     * Codes start at 1, so each ordinal is one less than its code and valueOf(0) throws.
     */
    public enum TemplateCreationMode {
        Accurate(1), Fast(2);

        protected final int value;

        TemplateCreationMode(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static TemplateCreationMode valueOf(int value) {
            TemplateCreationMode[] values = values();
            for (TemplateCreationMode val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for : " + value);
        }
    }

    /**
     * Codes start at 1, so each ordinal is one less than its code and valueOf(0) throws.
     */
    public enum TemplateCreationType {
        Gallery(1), Probe(2);

        protected final int value;

        TemplateCreationType(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static TemplateCreationType valueOf(int value) {
            TemplateCreationType[] values = values();
            for (TemplateCreationType val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            // Unlike its siblings this message names the enum, so valueOf(0) fails with "No
            // TemplateCreationType assign to value: 0".
            throw new IllegalArgumentException("No TemplateCreationType assign to value: " + value);
        }
    }

    /**
     * IsoRecord and IsoRecordSimple share code 1, so getNumericValue() cannot tell them apart,
     * though == and equals can. IsoCardNormal and IsoCardCompact sit at ordinals 3 and 4 but codes
     * 2 and 3.
     */
    public enum StandardTemplateType {
        AnsiSimple(0), IsoRecord(1), IsoRecordSimple(1), IsoCardNormal(
                2), IsoCardCompact(3);

        protected final int value;

        StandardTemplateType(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        /**
         * First match wins: valueOf(1) skips AnsiSimple (0), stops at IsoRecord (1) and returns
         * it, so IsoRecordSimple never comes back from an int lookup, only from valueOf(String) or
         * a direct reference.
         */
        public static StandardTemplateType valueOf(int value) {
            StandardTemplateType[] values = values();
            for (StandardTemplateType val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for : " + value);
        }
    }

    /**
     * Codes 0 to 3 equal the ordinals, so comparing by getNumericValue() or by ordinal() gives the
     * same order; valueOf(4) throws.
     */
    public enum ErrorSeverity {
        severityNoError(0), severityInformation(1), severityWarning(
                2), severityError(3);

        protected final int value;

        ErrorSeverity(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static ErrorSeverity valueOf(int value) {
            ErrorSeverity[] values = values();
            for (ErrorSeverity val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for " + value);
        }
    }

    /**
     * Codes are sparse: 0, 193, 194, 197, 1025-1028 and 2049. valueOf(195) and valueOf(196) throw
     * even though they lie between listed codes.
     */
    public enum LandmarkType {
        Unspecified(0), RightEye(193), LeftEye(194), MouthCenter(197), FpRidgeEnding(
                1025), FpRidgeBifurcation(1026), FpCore(1027), FpDelta(1028), IrisCenter(2049);

        protected final int value;

        LandmarkType(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static LandmarkType valueOf(int value) {
            LandmarkType[] values = values();
            for (LandmarkType val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for " + value);
        }
    }

    /**
     * Listed codes are 0-2, 4-5, 20-23, 30-34 and 200-201; anything else, such as 3, 6 or 199,
     * makes valueOf throw.
     */
    public enum QualityProfile {
        NoChecks(0), MinChecks(1), BestPracticeChecks(2), FaceIptkA(4), FaceIptkB(
                5), FaceTokenChecks(20), FaceTokenGeometryChecks(21), FaceTokenCandidateChecks(22), FaceTokenCandidateBasicChecks(23), FaceFullfrontalChecks(30), FaceFullfrontalGeometryChecks(
                31), FaceFullfrontalCandidateChecks(32), FaceFullfrontalCandidateBasicChecks(33), FaceFullFrontalDmrcA(
                34), @Deprecated FingerChecksA(200), FingerSlapChecks(201);

        protected final int value;

        QualityProfile(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static QualityProfile valueOf(int value) {
            QualityProfile[] values = values();
            for (QualityProfile val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for " + value);
        }
    }

    /**
     * Code 2 is absent, so valueOf(2) throws even though 1 and 3 exist. Otherwise codes run in
     * bands 3-45, 100-104, 200-222, 300 and 400-406, and a lookup for the last band scans past
     * every earlier constant first.
     */
    public enum QualityCheckType {
        ImageDimensions(1), ImageGrayValues(3), FaceResolution(4), FaceClipping(
                5), FaceGrayValues(6), Faceness(7), PoseYaw(8), PoseRoll(
                9), Illumination(10), Sharpness(11), FacialAreaShadow(
                12), Resolution(13), Interlaced(14), AliasingArtifacts(
                15), Exposure(16), OutofFocus(17), UnnaturalColor(
                18), MotionBlur(19), LightingUniform(20), LightingFacialShadows(
                21), LightingShadowsEyeSockets(22), LightingHotSpots(
                23), EyesOpen(24), Glasses(25), GlassesNoGlare(26), GlassesSunglasses(
                27), BackgroundUniformity(28), BackgroundShadows(29), BackgroundTexture(
                30), Padding(31), Scaling(32), EyeDistance(33), WidthToHeightRatio(
                34), SensorNoise(35), HorizontallyCentered(36), VerticalEyePosition(
                37), WidthOfHead(38), LengthOfHead(39), Cropping(
                40), IptkFaceness(41), Greyscaledensity(42), Texture(
                43), CompressionArtifacts(44), FaceDetectionConfidence(45), FingerQualityClass(
                100), FingerGoodArea(101), FingerContactArea(
                102), FingerMinutiaCount(103), FingerL2mQuality(104), IrisContrast(
                200), PupilContrast(201), IrisImageExposure(
                202), IrisVisibility(203), PupilConstriction(
                204), RelativeVisibleIrisArea(205), IrisTexture(
                206), IrisImageFocus(207), IrisGazeAlignment(
                208), IrisScanCoherence(209), IrisResolution(210), IrisFlatness(
                211), IrisCircularity(212), PupilCircularity(
                213), IrisIsOverExposed(214), PupilDeviationWidth(
                215), PupilDeviationHeight(216), IrisImageFocus2006(
                217), IrisConfidence(218), Irisness(219), Fidelity(
                220), Character(221), Matchability(222), PalmQualityClass(
                300), SlapPlacement(400), SlapFingerCount(401), SlapPressHeavy(
                402), SlapPressLight(403), SlapCentering(404), SlapWetness(
                405), SlapDryness(406);

        protected final int value;

        QualityCheckType(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static QualityCheckType valueOf(int value) {
            QualityCheckType[] values = values();
            for (QualityCheckType val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for " + value);
        }
    }

    /**
     * Codes start at 1, so valueOf(0) throws and each ordinal is one less than its code.
     */
    public enum StandardFaceImageType {
        FaceFullFrontal(1), FaceToken(2);

        protected final int value;

        StandardFaceImageType(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static StandardFaceImageType valueOf(int value) {
            StandardFaceImageType[] values = values();
            for (StandardFaceImageType val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for " + value);
        }
    }

    /**
     * Each code is a distinct power of two from 1 to 64, but valueOf matches whole codes only: a
     * sum such as 3 = 1 + 2 matches no single constant and throws instead of being split into Slow
     * and Normal.
     */
    public enum IrisSearchmode {
        Slow(1), Normal(2), Fast(4), Superfast(8), Mode200806slow(
                16), Mode200806fast(32), Mode200806superfast(64);

        protected final int value;

        IrisSearchmode(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static IrisSearchmode valueOf(int value) {
            IrisSearchmode[] values = values();
            for (IrisSearchmode val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for " + value);
        }
    }

    /**
     * A single constant with code 1, so valueOf accepts only 1 and throws for every other int.
     */
    public enum FndVersion {
        FndVersion_8_5_3(1);

        protected final int value;

        FndVersion(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static FndVersion valueOf(int value) {
            FndVersion[] values = values();
            for (FndVersion val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException("No matching constant for : "
                    + value);
        }
    }

    /**
     * Codes 0 to 4 equal the ordinals; valueOf(5) throws.
     */
    public enum Status {
        Empty(0), NoTemplatesCreated(1), ErrorInTemplateCreation(2), BadQuality(
                3), TemplateCreationSuccessful(4);

        protected final int value;

        Status(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static Status valueOf(int value) {
            Status[] values = values();
            for (Status val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for " + value);
        }
    }

    /**
     * Codes run without gaps from 0 to 12 and equal the ordinals; valueOf(13) throws.
     */
    public enum ValidationEventType {
        Success(0), FileError(1), FileEntryError(2), TemplateError(
                3), IdRecordError(4), FileDelete(5), FileEntryDelete(
                6), TemplateDelete(7), IdRecordDelete(8), FileRepair(
                9), FileEntryRepair(10), TemplateRepair(11), IdRecordRepair(
                12);

        protected final int value;

        ValidationEventType(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static ValidationEventType valueOf(int value) {
            ValidationEventType[] values = values();
            for (ValidationEventType val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for " + value);
        }
    }

    /**
     * Two codes, 0 and 1, equal to the ordinals; any other int makes valueOf throw.
     */
    public enum SlapSegType {
        Manual(0), BioEngine(1);

        protected final int value;

        SlapSegType(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static SlapSegType valueOf(int value) {
            SlapSegType[] values = values();
            for (SlapSegType val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for " + value);
        }
    }

    /**
     * Auto and Default share code 1, so Slap and Manual sit at ordinals 3 and 4 but codes 2 and 3.
     */
    public enum FingerPalmAngleConfidence {
        None(0), Auto(1), Default(1), Slap(2), Manual(
                3);

        protected final int value;

        FingerPalmAngleConfidence(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        /**
         * First match wins: valueOf(1) skips None (0), stops at Auto (1) and returns it, so
         * Default is reachable only by name or direct reference, never from its code.
         */
        public static FingerPalmAngleConfidence valueOf(int value) {
            FingerPalmAngleConfidence[] values = values();
            for (FingerPalmAngleConfidence val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for " + value);
        }
    }

    /**
     * Codes 0, 1, 3 and 7 are binary 0, 1, 11 and 111, each adding one more low bit; valueOf of 2,
     * 4, 5 or 6 matches nothing and throws.
     */
    public enum StandardIrisImageType {
        None(0), UnCropped(
                1), Cropped(3), CroppedAndMasked(7);

        protected final int value;

        StandardIrisImageType(int value) {
            this.value = value;
        }

        public int getNumericValue() {
            return value;
        }

        public static StandardIrisImageType valueOf(int value) {
            StandardIrisImageType[] values = values();
            for (StandardIrisImageType val : values) {
                if (val.getNumericValue() == value)
                    return val;
            }
            throw new IllegalArgumentException(
                    "No matching constant for " + value);
        }
    }

}
