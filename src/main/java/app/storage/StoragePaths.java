/*
 * Resolves the app's external files directory and its data and firmware subfolders through the
 * Android Context. Each path is stored with a trailing separator so file names can be appended
 * directly. The constructor fills all three paths, so loadFileList can rely on firmwareDirPath
 * being set.
 */
package app.storage;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

public class StoragePaths {

  public String cachedName = "";
  public String cachedPath = "";

  public String appFolderName = "Ridemeter";
  public String rootDirPath = "";

  public String appFolderAlias = "RIDEMETER";

  public String dataDirPath = "";
  public String dataFolderName = "data";

  public String firmwareDirPath = "";
  public String firmwareFolderName = "firmware";

  public boolean initialized = false;

  public Context context;

  public StoragePaths(Context aContext){
    context = aContext;

    prepareRootDir();
    prepareDataDir();
    prepareFirmwareDir();
  }

  /**
   * getExternalFilesDir with a folder name returns that subfolder of the app's external files
   * directory and creates it if needed.
   */
  public String prepareDataDir(){
    String path = context.getExternalFilesDir(dataFolderName).getAbsolutePath();
    File dataDir = new File(path);
    dataDirPath = path + File.separator;
    return dataDirPath;
  }

  public String prepareFirmwareDir(){
    String path = context.getExternalFilesDir(firmwareFolderName).getAbsolutePath();
    File firmwareDir = new File(path);
    firmwareDirPath = path + File.separator;
    return firmwareDirPath;
  }

  /**
   * The files in the firmware folder, by name.
   */
  public File[] loadFileList(){
    // listFiles gives null when the folder is missing or unreadable; the empty array spares
    // callers a null check, and sorting uses File's path comparison.
    File[] files = new File(firmwareDirPath).listFiles();
    if(files == null){
      files = new File[0];
    }
    Arrays.sort(files);
    return files;
  }

  /**
   * context.getExternalFilesDir last param is 'type of media file'
   */
  public String prepareRootDir(){
    rootDirPath = context.getExternalFilesDir("").getAbsolutePath();

    rootDirPath = rootDirPath + File.separator;
    return rootDirPath;
  }

}
