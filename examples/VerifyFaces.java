/*
 * Reads two face image files named on the command line, builds a template record from each with
 * one generator and prints the score the verifier gives when comparing them. The first file
 * becomes the probe with id 1 and the second the gallery reference with id 2. For each file,
 * template() wraps the image as the only frontal face sample of a collection before handing it to
 * the generator.
 */
import com.galrilin.sdk.foundation.CustomException;
import com.galrilin.sdk.foundation.IdRecord;
import com.galrilin.sdk.foundation.Image;
import com.galrilin.sdk.foundation.ImageCollection;
import com.galrilin.sdk.foundation.ImageDescriptor;
import com.galrilin.sdk.foundation.ResultList;
import com.galrilin.sdk.foundation.TemplateGenerator;
import com.galrilin.sdk.foundation.Types;
import com.galrilin.sdk.foundation.Verifier;

/** Compares the faces of two image files and prints their score (1:1 verification). */
public class VerifyFaces
{
	public static void main(String[] args) throws CustomException
	{
		// Exactly two paths are needed; otherwise the usage goes to standard error and the process
		// ends with status 2.
		if (args.length != 2) {
			System.err.println("usage: java VerifyFaces <face image> <face image>");
			System.exit(2);
		}
		TemplateGenerator generator = new TemplateGenerator("FaceL1Jim");
		IdRecord probe = template(generator, args[0], Types.TemplateCreationType.Probe, 1);
		IdRecord reference = template(generator, args[1], Types.TemplateCreationType.Gallery, 2);

		ResultList result = new Verifier("FaceL1Jim").verify(probe, reference);
		System.out.println("score: " + result.getScore(0, Types.Modality.Any));
	}

	/** The record holding the template of the face in the image file. */
	static IdRecord template(TemplateGenerator generator, String file, Types.TemplateCreationType type, long id) throws CustomException
	{
		Image image = new Image();
		image.readFromFile(file);
		ImageDescriptor descriptor = new ImageDescriptor(Types.Modality.Face);
		descriptor.setInstance(Types.Instance.FaceFrontal);
		ImageCollection collection = new ImageCollection();
		collection.addImage(1, image, descriptor);
		return generator.createTemplates(collection, type, id, id);
	}
}
