/*
 * Loads level settings from an XML file resolved by name. The field defaults stay when the file
 * doesn't exist or a child element is missing. Each sound element becomes one comma-joined string
 * in sounds. Parallax, rain, fog and thunder values are parsed into numbers, so a malformed value
 * throws NumberFormatException from the constructor.
 */
package game.level;

import app.game4.AssetFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

public class LevelConfig
{
	public String background = "";
	public String parallaxLayer = "";
	public String music = "";
	public float parallaxScale = 0.3f;
	public float parallaxLight = 0.5f;
	public Array sounds = new Array();
	public int rainAmount;
	public int fogAmount;
	public boolean thunderEnabled;
	public float thunderMinDelay, thunderMaxDelay;
	
	public LevelConfig(String name)
	{
		FileHandle file = AssetFiles.resolveFile(name);
		if (file.exists())
		{
			XmlReader reader = new XmlReader();
			XmlReader.Element element = reader.parse(file);
			if (element.hasChild("bg"))
			{
				background = element.get("bg", "");
			}
			if (element.hasChild("parallax"))
			{
				parallaxLayer = element.get("parallax", "");
				// Scale and light are read only when the parallax element names a non-empty layer.
				if (!parallaxLayer.isEmpty())
				{
					parallaxScale = Float.parseFloat(element.getChildByName("parallax").get("scale", "0.3"));
					parallaxLight = Float.parseFloat(element.getChildByName("parallax").get("light", "0.5"));
				}
			}
			if (element.hasChild("music"))
			{
				music = element.get("music", "");
			}
			
			for (XmlReader.Element soundElement : element.getChildrenByName("sound"))
			{
				String line = soundElement.getText();
				// The format is text,min,max,vol; a sound element with text wind and no attributes
				// gives "wind,10,20,1".
				line += ",";
				line += soundElement.getAttribute("min", "10");
				line += ",";
				line += soundElement.getAttribute("max", "20");
				line += ",";
				line += soundElement.getAttribute("vol", "1");

				sounds.add(line);
			}
			
			if (element.hasChild("rain"))
			{
				rainAmount = Integer.parseInt(element.get("rain", "0"));
			}
			if (element.hasChild("fog"))
			{
				fogAmount = Integer.parseInt(element.get("fog", "0"));
			}
			if (element.hasChild("thunder"))
			{
				// A thunder element turns thunder on even when its delays fall back to "1,1".
				thunderEnabled = true;
				
				String thunderValue = element.get("thunder", "1,1");
				// The value needs two comma-separated numbers: "4,9" gives a min of 4 and a max of
				// 9, and a single number throws ArrayIndexOutOfBoundsException.
				String[] parsed = thunderValue.split(",");
				thunderMinDelay = Float.parseFloat(parsed[0]);
				thunderMaxDelay = Float.parseFloat(parsed[1]);
			}
		}
	}
}
