/*
 * A lazily created singleton that loads diary page texts keyed by int from the "pages" object of a
 * JSON document. The language index chooses between two file sets. A base64-and-inflate packed
 * file is tried first, then a plain text file. Viewed and unlocked page ids are persisted as int
 * arrays in GamePrefs under two keys. markViewed updates both lists, and getViewedPages joins the
 * viewed ids with the loaded texts. reset discards the instance, so the next getInstance reloads
 * using the current language index.
 */
package app.game4;

import app.events.Compression;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.parser.ParseException;

public class DiaryCache {
  private static DiaryCache instance;
  private Map pages;

  /**
   * Appends the page to the unlocked list only if absent and keeps insertion order. For example,
   * [2,5] plus 3 gives [2,5,3].
   */
  private void addUnlocked(int pageIndex)
  {
    int[] unlockedArray = getUnlocked();
    Array unlockedList = new Array<>();
    int temp1 = unlockedArray.length;
    for (int i = 0; i < temp1; i++) {
      unlockedList.add(unlockedArray[i]);
    }
    // The false flag makes contains compare with equals, so boxed Integers match by value rather
    // than by identity.
    if (!unlockedList.contains(pageIndex, false)) {
      unlockedList.add(pageIndex);
    }
    int newTemp1 = unlockedList.size;
    int[] temp3 = new int[newTemp1];
    for (int j = 0; j < newTemp1; j++) {
      temp3[j] = ((Integer)unlockedList.get(j)).intValue();
    }
    GamePrefs.getInstance().putIntArray("diyysu_pss14", temp3);
  }

  private DiaryCache() {
    this.pages = new HashMap();
    


    String folderName;
    String fileName;
    
    if (GameSettings.languageTable.getLanguageIndex() == 1)
    {
      folderName = "idrya";
      fileName = "diary.txt";
    }
    else
    {
      folderName = "idryaen";
      fileName = "diary_en.txt";
    }
    
    // The handle named by folderName is read as text and decoded with
    // Compression.decodeBase64Inflate.
    FileHandle file = Gdx.files.internal(folderName);
    
    String jsonContent = "";
    
    if (file.exists()) {      
      try
      {
         jsonContent = Compression.decodeBase64Inflate(file.readString());

      }
      catch (IOException e)
      {
         // content stays empty and no pages are loaded
      }
    }
    else
    {

      // Fallback when the packed handle is absent: the plain JSON file is read directly.
      file = Gdx.files.internal(fileName);
      jsonContent = file.readString();
    }
    

    try
    {
      JSONObject root = (JSONObject)new JSONParser().parse(jsonContent);
      Map pagesMap = (Map)root.get("pages");
      Iterator it = pagesMap.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        // Keys are stored in JSON as strings and converted to int keys here.
        pages.put(Integer.parseInt((String)entry.getKey()), (String)entry.getValue());
      }
    }
    catch (ParseException e)
    {
      // unparsable diary leaves the pages empty
    }
  }
  
  public static void reset()
  {
    instance = null;
  }
  
  public static DiaryCache getInstance() {
    if (instance == null) {
      instance = new DiaryCache();
    }
    
    return instance;
  }
  
  /**
   * Adds the page to the viewed list, keeps that list sorted ascending, and also marks the page
   * unlocked. For example, viewed [1,4] plus 3 is saved as [1,3,4].
   */
  public void markViewed(int page)
  {
    int[] viewedArray = GamePrefs.getInstance().getIntArray("diyys_pss14");
    Array viewedList = new Array();
    int length = viewedArray.length;
    int i = 0;
    for (; i < length; i++)
      viewedList.add(viewedArray[i]);
    if ((!viewedList.contains(page, false))) {
      viewedList.add(page);
    }
    
    viewedList.sort();
    int size = viewedList.size;
    int[] toSave = new int[size];
    i = 0;
    for (; i < size; i++)
      toSave[i] = ((Integer)viewedList.get(i)).intValue();
    GamePrefs.getInstance().putIntArray("diyys_pss14", toSave);

    addUnlocked(page);
  }
  
  public Map getViewedPages() {
    int[] viewedArray = GamePrefs.getInstance().getIntArray("diyys_pss14");
    Map pageDataMap = new HashMap();
    int length = viewedArray.length;
    int i = 0;
    for (; i < length; i++) {
      int pageIdd = viewedArray[i];
      // Viewed ids with no loaded text are skipped, so the map can be smaller than the viewed
      // list.
      if ((this.pages.containsKey(pageIdd))) {
        pageDataMap.put(pageIdd, (String)this.pages.get(pageIdd));
      }
    }
    
    return pageDataMap;
  }
  
  public int[] getUnlocked()
  {
    return GamePrefs.getInstance().getIntArray("diyysu_pss14");
  }
  
  /**
   * Writes back only when the page was present, and removes it by value equality.
   */
  public void removeUnlocked(int page)
  {
    int[] unlockedArray = getUnlocked();
    Array unlockedList = new Array();
    int length = unlockedArray.length;
    int i = 0;
    for (; i < length; i++)
      unlockedList.add(unlockedArray[i]);
    if ((unlockedList.contains(page, false))) {
      unlockedList.removeValue(page, false);
      int size = unlockedList.size;
      int[] toSave = new int[size];
      i = 0;
      for (; i < size; i++)
        toSave[i] = ((Integer)unlockedList.get(i)).intValue();
      GamePrefs.getInstance().putIntArray("diyysu_pss14", toSave);
    }
  }
}
