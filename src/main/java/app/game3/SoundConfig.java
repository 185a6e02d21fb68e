/*
 * Reads music and sound settings from an internal XML file; if the file is absent, every field
 * keeps its default and getRoot() returns null.
 */
package app.game3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

public class SoundConfig {
	public String music = "";
	public Array sounds = new Array();
	public boolean looping = true;

	private XmlReader.Element root;

	public SoundConfig(String filename) {
		XmlReader xml = new XmlReader();
		FileHandle handle = Gdx.files.internal(filename);
		if (handle.exists()) {
			root = xml.parse(handle);

			if (root.hasChild("music"))
				music = root.get("music", "");

			Array list = root.getChildrenByName("sound");
			for (int i = 0; i < list.size; i++) {
				XmlReader.Element elem = (XmlReader.Element)list.get(i);
				// Each sound becomes one comma-joined row of text, min, max and vol, with defaults
				// 10, 20 and 1; a sound element with text boom and min 5 gives "boom,5,20,1".
				String row = elem.getText() + "," +
						elem.getAttribute("min", "10") + "," +
						elem.getAttribute("max", "20") + "," +
						elem.getAttribute("vol", "1");
				sounds.add(row);
			}
		}
	}

	public XmlReader.Element getRoot() {
		return root;
	}
}
