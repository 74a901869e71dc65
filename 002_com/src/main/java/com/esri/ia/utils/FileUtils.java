package com.esri.ia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility functions for copying, deleting, creating file and directory.
 *
 */
public class FileUtils
{

  private static final int BUFFER_SIZE = 65536;
  private static byte[] bBuffer;
  private static final Object LOCK = new Object();

  /**
   * Invokes copyFile(File source, File destination). If the destination already exists,
   * then it will be overritten. If the destination does not exist, it will
   * be created.
   *
   * @param source By value parameter that is a String representing the path to the
   * source file.
   * @param destination By value parameter that is a String representing the path to
   * the destination file.
   * @throws IOException Thrown if an error occurred.
   */
  public static void copyFile(String source,
                              String destination) throws IOException
  {
    FileUtils.copyFile(new File(source),
                       new File(destination));
  }

  /**
   * Invokes copyFile(File source, File destination). If the destination already exists,
   * then it will be overritten. If the destination does not exist, it will be created.
   *
   * @param source By value parameter that is a File representing the source file.
   * @param destination By value parameter that is a String representing the path to the
   * destination file.
   * @throws IOException Thrown if an error occurred.
   */
  public static void copyFile(File source,
                              String destination) throws IOException
  {
    copyFile(source,
             new File(destination));
  }

  /**
   * Invokes copyFile(File source, File destination). If the destination already exists,
   * then it will be overritten. If the destination does not exist, it will be created.
   *
   * @param source By value parameter that is a String representing the path to the
   * source file.
   * @param destination By value parameter that is a File representing the destination
   * file.
   * @throws IOException Thrown if an error occurred.
   */
  public static void copyFile(String source,
                              File destination) throws IOException
  {
    copyFile(new File(source),
             destination);
  }

  /**
   * If the destination file already exists, it will be overriden.
   *
   * @param source By value parameter that is the source file.
   * @param destination By value parameter that is the destination file.
   * @throws IOException Thrown if an error occurred.
   */
  public static void copyFile(File source,
                              File destination) throws IOException
  {
    InputStream in = null;
    OutputStream out = null;
    try
    {
      in = new FileInputStream(source);
      out = new FileOutputStream(destination);
      bufStreamCopy(in, out);
      out.flush();
      out.close();
      in.close();
    } finally
    {
      if (out != null)
      {
        out.flush();
        out.close();
      }
      if (in != null)
      {
        in.close();
      }
    }
  }

  /**
   * Copies an input stream to an output stream and returns the number of bytes
   * copied.
   *
   * @param is File input stream.
   * @param os File output stream.
   * @param bufferSizeInBytes File copy buffer size.
   * @return The number of bytes copied.
   * @throws IOException Thrown if an error occurred.
   */
  public static long bufStreamCopy(InputStream is,
                                   OutputStream os,
                                   int bufferSizeInBytes) throws IOException
  {
    byte[] b = new byte[bufferSizeInBytes];
    return bufStreamCopy(is,
                         os, b);
  }

  /**
   * Copies an input stream to an output stream using the default buffer size
   * and returns the number of bytes copied.
   *
   * @param is File input stream.
   * @param os File output stream.
   * @return The number of bytes copied.
   * @throws IOException Thrown if an error occurred.
   */
  public static long bufStreamCopy(InputStream is,
                                   OutputStream os) throws IOException
  {

    if (bBuffer == null)
    {
      bBuffer = new byte[BUFFER_SIZE];
    }
    synchronized (LOCK)
    {
      return bufStreamCopy(is,
                           os, bBuffer);
    }
  }

  /**
   * Copies the input stream to the output stream. Returns the number of bytes
   * copied.
   *
   * @param is Input stream.
   * @param os Output stream.
   * @param b Byte array.
   * @return The number of bytes copied.
   * @throws IOException Thrown if an error occured.
   */
  public static long bufStreamCopy(InputStream is,
                                   OutputStream os,
                                   byte[] b) throws IOException
  {
    int read;
    long bytes;
    read = 0;
    bytes = 0;

    read = is.read(b, 0, b.length);
    while (read != -1)
    {
      os.write(b, 0, read);
      bytes += read;
      read = is.read(b, 0, b.length);
    }
    os.flush();
    return bytes;
  }

  /**
   * Creates a new directory. If the directory already exists, an error will not
   * be thrown. If there is an error creating the directory, an IOException
   * will be thrown.
   *
   * @param directoryToCreate By value parameter that is a String representing the
   * path to the directory to create.
   *
   * @throws IOException Thrown if an error occurred.
   */
  public static void createDirectory(String directoryToCreate) throws IOException
  {
    if (new File(directoryToCreate).exists())
    {
      // The directory already exists
      System.out.println("[FileUtils][CreateDirectory] Directory already exists: "
              + directoryToCreate);
    }
    else
    {
      boolean bSuccessful = new File(directoryToCreate).mkdirs();
      if (!bSuccessful)
      {
        // Directory creation failed
        throw new IOException("CreateDirectory: Could not create directory..." + directoryToCreate);
      }
    }
  }

  /**
   * Copies a directory from the source to the destination. If the destination
   * directory does not exist, it will be created.
   *
   * @param originalDir By value parameter that is the source directory.
   * @param destDir By value parameter that is the destination directory you wish to
   * copy to.
   * @throws IOException Thrown if an error occurred.
   */
  public static void copyDirectory(File originalDir, File destDir) throws IOException
  {
    copyDirectory(originalDir, destDir.getAbsolutePath());
  }

  /**
   * Copies a directory from the source to the destination. If the destination
   * directory does not exist, it will be created.
   *
   * @param originalDirPath By value parameter that is the path to the source directory.
   * @param destDir By value parameter that is the destination directory you wish to
   * copy to.
   * @throws IOException Thrown if an error occurred.
   */
  public static void copyDirectory(String originalDirPath, File destDir)
          throws IOException
  {
    copyDirectory(new File(originalDirPath), destDir.getAbsolutePath());
  }

  /**
   * Copies a directory path from the source to the destination path. If the
   * destination directory path does not exist, it will be created.
   *
   * @param originalDirPath By value parameter that is the path to the source directory.
   * @param destDirPath By value parameter that is the path to the destination directory
   * you wish to copy to.
   * @throws IOException Thrown if an error occurred.
   */
  public static void copyDirectory(String originalDirPath, String destDirPath)
          throws IOException
  {
    copyDirectory(new File(originalDirPath), destDirPath);
  }

  /**
   * Copies a directory from the source to the destination. If the destination
   * directory does not exist, it will be created.
   *
   * @param originalDir By value parameter that is the source directory.
   * @param destDirPath By value parameter that is a String representing the path to
   * the destination directory you wish to copy to.
   * @throws IOException Thrown if an error occurred.
   */
  public static void copyDirectory(File originalDir, String destDirPath)
          throws IOException
  {
    String fileSep = System.getProperty("file.separator");
    if (!originalDir.exists())
    {
      throw new FileNotFoundException("CopyDirectory: sourceDirectory "
              + originalDir + " not found.");
    }
    else if (!originalDir.isDirectory())
    {
      throw new FileNotFoundException("CopyDirectory: sourceDirectory "
              + originalDir + " is not a directory.");
    }

    String[] filesAndDirs = originalDir.list();
    int numberFiles = filesAndDirs.length;

    File destDir = new File(destDirPath);

    if (!destDir.exists())
    {
      if (!destDir.mkdirs())
      {
        // Target directory could not be created
        throw new IOException("CopyDirectory: Could not create directory");
      }
    }

    if (!destDir.canWrite())
    {
      throw new IOException("CopyDirectory: Target is write-protected or in use by another application");
    }
    if (numberFiles == 0)
    {
      return;
    }

    File currentFile = null;
    File newFile = null;
    for (int i = 0; i < numberFiles; i++)
    {
      currentFile = new File(originalDir.getPath()
              + fileSep
              + filesAndDirs[i]);

      if (currentFile.isDirectory())
      {
        copyDirectory(currentFile, destDir.getPath()
                + fileSep
                + currentFile.getName());
      }
      else
      {
        if (!destDir.exists())
        {
          if (!destDir.mkdirs())
          {
            // Target directory could not be created
            throw new IOException("CopyDirectory: "
                    + "Could not create directory ");
          }
        }

        newFile = new File(destDir.getPath()
                + fileSep
                + currentFile.getName());

        copyFile(currentFile, newFile);
      }
    }
  }

  /**
   * Deletes a file. If the file is a directory, then an exception will be
   * thrown.
   *
   * @param fileToDelete By value parameter that is a String representing the path to
   * the file to delete.
   * @throws IOException Thrown if an error occurred.
   */
  public static void deleteFile(String fileToDelete) throws IOException
  {
    deleteFile(new File(fileToDelete));
  }

  /**
   * Deletes a file. If the file is a directory, then an exception will be
   * thrown.
   *
   * @param fileToDelete By value parameter that is the file to delete.
   * @throws IOException Thrown if an error occurred.
   */
  public static void deleteFile(File fileToDelete) throws IOException
  {
    if (fileToDelete.exists())
    {
      if (!fileToDelete.isFile())
      {
        throw new IOException("Couldn't delete file because file is a directory: "
                + fileToDelete.getAbsolutePath());
      }
      if (!fileToDelete.delete())
      {
        throw new IOException("Couldn't delete file: "
                + fileToDelete.getAbsolutePath());
      }
    }
  }

  /**
   * Deletes a directory and all the files below that directory.
   *
   * @param directoryToDelete By value parameter that is the directory to delete.
   * @return Boolean - true if successful, false if an error occured.
   * @throws IOException Thrown if an error occurred.
   */
  public static boolean deleteDirectory(File directoryToDelete) throws IOException
  {
    if (directoryToDelete.exists())
    {
      if (directoryToDelete.isDirectory())
      {
        String fileSep = System.getProperty("file.separator");

        String[] filesAndDirs = directoryToDelete.list();
        int numberFiles = filesAndDirs.length;

        File currentFile = null;

        for (int i = 0; i < numberFiles; i++)
        {
          currentFile = new File(directoryToDelete.getPath()
                  + fileSep
                  + filesAndDirs[i]);
          if (currentFile.isDirectory())
          {
            if (!deleteDirectory(currentFile))
            {
              return false;
            }
          }
          else
          {
            if (!currentFile.delete())
            {
              System.err.println("DELETING");
              throw new IOException("Can't delete file or directory: "
                      + currentFile.getAbsolutePath());
            }
          }
        }
        return directoryToDelete.delete();
      }
      else
      {
        throw new IOException("Couldn't delete directory because directory is a file: "
                + directoryToDelete.getAbsolutePath());
      }
    }
    else
    {
      return true;
    }
  }

  public static String getValidParentDir(String sDirectory)
  {
    File fTest = new File(sDirectory).getAbsoluteFile();
    while (!fTest.exists())
    {
      fTest = fTest.getParentFile();
    }
    return fTest.getPath();
  }

}
