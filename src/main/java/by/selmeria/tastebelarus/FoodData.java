/*
 * Holds one dish as public fields set once by the constructor; MainActivity gives ids 0 to 4 in
 * list order, so an id also serves as a drawer position and, after the tasted_ prefix, as a
 * preference key.
 */
package by.selmeria.tastebelarus;

public class FoodData {

	public int id;
	public int soundId;
	public int drawableId;
	public String name_eng;
	public String name_rus;
	public String transcription;
	public boolean[] properties;
	public String description;

	public FoodData(int id, int soundId, int drawableId, String name_eng,
			String name_rus, String transcription, boolean[] properties,
			String description) {
		this.id = id;
		this.soundId = soundId;
		this.drawableId = drawableId;
		this.name_eng = name_eng;
		this.name_rus = name_rus;
		this.transcription = transcription;
		this.properties = properties;
		this.description = description;
	}
}
