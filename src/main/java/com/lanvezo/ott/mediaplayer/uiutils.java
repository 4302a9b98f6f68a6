/*
 * Static helpers for files and settings. They copy a bundled asset into a directory once, read or
 * rewrite key=value lines in a text file, and read and write string and boolean entries in one
 * private SharedPreferences file named by PREFS_NAME. Most methods catch and print their own
 * exceptions and fall back to a default return, so callers get 0, null or the given default
 * instead of an exception. The two ini helpers can still throw IOException when closing the
 * reader.
 */
package com.lanvezo.ott.mediaplayer;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class uiutils
{
  private static String TAG = "UI_UTILS";
  
  /**
   * Every preference helper below uses this one file, so keys from all callers share a single
   * namespace.
   */
  public static final String PREFS_NAME = "BesTVPrefsFile";

  //copy assets file to destPath, unless it already exists there
  public static int CopyAssetsToFiles(Context ct, String destPath, String fileName)
  {
    int                   length;
    int                   ret = 0;
    byte[]                buf = new byte[1024];
    // fileSrcPath only appears in the log lines; the data itself is read through the AssetManager
    // using the bare fileName.
    String                fileSrcPath = "file:///android_asset/" + fileName;
    String                fileDestPath = destPath + "/" + fileName;
    InputStream           fin = null;
    OutputStream          fout = null;
    
    utils.LOGD(TAG, "enter CopyAssetsToFiles : Context = " + ct + ", fileName = " + fileName);
    utils.LOGD(TAG, "    copy file " + fileSrcPath + " to " + fileDestPath);
    
    try
    {
      fin = ct.getAssets().open(fileName);
      File        f = new File(destPath, fileName);
      // The do/while(false) runs the body once. The existing-file check returns early so a file
      // already there is never overwritten, and the finally block still closes the asset stream.
      do
      {
        if (f.exists())
        {
          utils.LOGD(TAG, "leave CopyAssetsToFiles, file " + fileDestPath + " exists.");
          return 0;
        }
        
        fout = new FileOutputStream(f);
        
        // read returns -1 at end of stream. Copying in 1024-byte chunks, a 2500-byte asset is
        // written as 1024, 1024 and 452 bytes, and ret ends at 2500.
        while ((length = fin.read(buf)) > 0)
        {
            fout.write(buf, 0, length);
            ret += length;
        }
      } while (false);
    }
    catch(IOException e)
    {
      e.printStackTrace();
      utils.LOGD(TAG, "    IOException happened : e=" + e);
    }
    finally
    {
      // Runs on every path, including the early return when the file exists.
      try
      {
        if (fin != null)
          fin.close();
        if (fout != null)
          fout.close();
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }
    }
    
    utils.LOGD(TAG, "leave CopyAssetsToFiles : ret = " + ret);
    return ret;
  }
  
  /**
   * Reads the whole file and returns the text after the first '=' on the last line that contains
   * key anywhere, so key "port" also matches a line such as "exportDir=x". A matching line with no
   * '=' gives back the whole line. Returns null if no line matches or the file cannot be opened.
   */
  public static String readKeyValue(String iniFilePath, String key) throws IOException
  {
    String            strRet = null;
    int               pos = 0;
    BufferedReader    br = null;

    try
    {
       br = new BufferedReader(new FileReader(iniFilePath));
       do
       {
          String strReadLine = br.readLine();
          if (strReadLine == null)
             break;

          pos = strReadLine.indexOf(key);
          if (pos >= 0)
          {
             pos = strReadLine.indexOf('=');
             strRet = strReadLine.substring(pos + 1);
          }
       } while (true);
    }
    catch (Throwable e)
    {
       e.printStackTrace();
    }
    finally
    {
      if (br != null)
        br.close();
    }
    
    return strRet;
 }
 /**
  * modifyLine receives each line without its line ending and returns the text to write in its
  * place; returning the input unchanged keeps that line as it is.
  */
 public static interface IModifiyIniFileListener
  {
    public String modifyLine(String originLine);
  }
  /**
   * Collects the whole file in memory, passing each line through the listener, and rewrites the
   * file only if at least one line came back different, so an unchanged file is never written.
   */
  public static void modifyIniFile(String ini, IModifiyIniFileListener listener) throws IOException
  {
    BufferedReader br = null;
    BufferedWriter bw = null;
    String fileContent = "";
    boolean bModified = false;
    String strWriteLine = null;
    
    try
    {
      br = new BufferedReader(new FileReader(ini));
      do
      {
        String strReadLine = br.readLine();
        if (strReadLine == null)
          break;
        
        if (listener != null)
        {
          strWriteLine = listener.modifyLine(strReadLine);
          // compareTo returns 0 only for equal strings, so any change sets bModified; only the
          // first changed line is logged.
          if (strWriteLine.compareTo(strReadLine) != 0)
          {
            if (!bModified)
            {
              bModified = true;
              utils.LOGD(TAG, "    modify : " + strReadLine + " -> " + strWriteLine);
            }
          }
        }
        // Every line is joined back with a carriage return and line feed, whatever the file used
        // before, and the last line gets one too.
        fileContent += (strWriteLine+"\r\n");
      } while (true);
      // The reader is closed and set to null before the file is opened for writing, so the finally
      // block does not close it a second time.
      br.close();
      br = null;
      
      if (bModified)
      {
        utils.LOGD(TAG, "    modify file : " + ini);
        // Passing false truncates the file, which is then replaced entirely by the collected
        // content.
        bw = new BufferedWriter(new FileWriter(ini, false));
        bw.write(fileContent);
        bw.flush();
        bw.close();
        bw = null;
      }
    }
    catch (Throwable e)
    {
       e.printStackTrace();
    }
    finally
    {
      if (br != null)
        br.close();
      
      if (bw != null)
      {
        bw.flush();
        bw.close();
      }
    }
  }
  
  /**
   * Returns defValue when the key is absent, and null if reading the preferences throws.
   */
  public static String getPreferenceKeyValue(Context ct, String key, String defValue)
  {
    String ret = null;
    
    utils.LOGD(TAG, "enter getPreferenceKeyValue(" + ct + ", " + key + ").");
    
    try
    {
      SharedPreferences settings = ct.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      ret = settings.getString(key, defValue);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      utils.LOGD(TAG, "    Exception happened : e=" + e);
    }
    
    utils.LOGD(TAG, "leave getPreferenceKeyValue : ret = " + ret);
    return ret;
  }
  
  /**
   * commit writes synchronously and its boolean result is ignored; any exception is only logged.
   */
  public static void setPreferenceKeyValue(Context ct, String key, String value)
  {
    utils.LOGD(TAG, "enter setPreferenceKeyValue(" + ct + ", " + key + ", " + value + ").");

    try
    {
      SharedPreferences settings = ct.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putString(key, value);
      editor.commit();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      utils.LOGD(TAG, "    Exception happened : e=" + e);
    }
    
    utils.LOGD(TAG, "leave setPreferenceKeyValue.");
  }
  
  /**
   * Returns defValue when the key is absent, but false if reading throws, whatever defValue is.
   */
  public static boolean getPreferenceKeyBooleanValue(Context ct, String key, boolean defValue)
  {
    boolean ret = false;
    
    utils.LOGD(TAG, "enter getPreferenceKeyValue(" + ct + ", " + key + ").");
    
    try
    {
      SharedPreferences settings = ct.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      ret = settings.getBoolean(key, defValue);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      utils.LOGD(TAG, "    Exception happened : e=" + e);
    }
    
    utils.LOGD(TAG, "leave getPreferenceKeyValue : ret = " + ret);
    return ret;
  }
  
  public static void setPreferenceKeyBooleanValue(Context ct, String key, boolean value)
  {
    utils.LOGD(TAG, "enter setPreferenceKeyValue(" + ct + ", " + key + ", " + value + ").");

    try
    {
      SharedPreferences settings = ct.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putBoolean(key, value);
      editor.commit();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      utils.LOGD(TAG, "    Exception happened : e=" + e);
    }
    
    utils.LOGD(TAG, "leave setPreferenceKeyValue.");
  }
  
  /**
   * Removing a key that is not there leaves the file unchanged and raises no error.
   */
  public static void removePreferenceKey(Context ct, String key)
  {
    utils.LOGD(TAG, "enter removePreferenceKey(" + ct + ", " + key + ").");

    try
    {
      SharedPreferences settings = ct.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.remove(key);
      editor.commit();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      utils.LOGD(TAG, "    Exception happened : e=" + e);
    }
    
    utils.LOGD(TAG, "leave removePreferenceKey.");
  }
  
  /**
   * Removes every key in the shared preferences file, including those written by the other helpers
   * here.
   */
  public static void clearPrerence(Context ct)
  {
    utils.LOGD(TAG, "enter clearPrerence(" + ct + ").");

    try
    {
      SharedPreferences settings = ct.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.clear();
      editor.commit();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      utils.LOGD(TAG, "    Exception happened : e=" + e);
    }
    
    utils.LOGD(TAG, "leave clearPrerence.");
  }
}
