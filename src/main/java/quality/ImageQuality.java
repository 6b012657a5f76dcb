/*
 * Groups the Level enum, whose NORMAL gives EffectApi.process a JPEG quality of 90.
 */
package quality;

public class ImageQuality {

	/**
	 * The JPEG quality that a photo is sent to the effect server at.
	 */
	public enum Level {
		NORMAL(90);

		public final int jpegQuality;

		Level(int jpegQuality) {
			this.jpegQuality = jpegQuality;
		}
	}
}
