package com.esri.ia.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------
//                             CONSTRUCTORS & VARS                              //
//------------------------------------------------------------------------------
public class FileToListUtils
{
  private List<String> lstFileStrings = new ArrayList<String>();
  private String          sOpenFileName                  =         "";

  //----------------------------------------------------------------------------
  //                            PUBLIC FUNCTIONS                               //
  //----------------------------------------------------------------------------

  /**
   * @param sFileName - The file to read into a List<String>.
   */
  public FileToListUtils(String sFileName, int nLines)
  {
    // Store file name.
    sOpenFileName = sFileName;
    fileToList(sFileName, nLines);
  }

  public FileToListUtils()
  {

  }

  /**
   * @param sFileName - The file to read into a List<String>.
   */
  public final void fileToList(String sFileName, int nLines)
  {
    System.out.println("[FileToListUtils][fileToVector] Reading in file: "
                + sFileName);
    sOpenFileName = sFileName;
    int nLineCount = 0;
    try
    {
      // Buffered Reader
      BufferedReader in = new BufferedReader(new FileReader(sFileName));
      try
      {
        String sLine = in.readLine();
        emptyList();
        // Read in file: all of it when nLines is 0, else its first nLines lines.
        while ((sLine != null) && ((nLines == 0) || (nLineCount < nLines)))
        {
          lstFileStrings.add(sLine);
          sLine = in.readLine();
          if (nLines > 0)
          {
            nLineCount++;
          }
        }
      }
      finally
      {
        // Clean up
        in.close();
      }
    }
    catch (FileNotFoundException fnfe)
    {
      System.out.println("[FileToListUtils][fileToVector] File not found: "
                  + sFileName);
      fnfe.printStackTrace();
      emptyList();
    }
    catch (IOException ioe)
    {
      System.out.println("[FileToListUtils][fileToVector] Error reading file "
                  + sFileName);
      ioe.printStackTrace();
      emptyList();
    }
  }

  /**
   * @param sFileName - The file to write the List<String> to.
   *
   * @return boolean - true once the file is written; else the list is kept.
   */
  public final boolean listToFile(String sFileName)
  {
    System.out.println("[FileToListUtils][listToFile] Writing out file "
                + sFileName);
    sOpenFileName = sFileName;
    boolean bWritten = false;
    try
    {
      // Buffered Writer
      BufferedWriter out = new BufferedWriter(new FileWriter(sFileName));
      try
      {
        String          sLine = "";
        for (int i = 0; i < lstFileStrings.size(); i++)
        {
          sLine = lstFileStrings.get(i);
          out.write(sLine);
          out.newLine();
        }
        // Clean up
        out.flush();
      }
      finally
      {
        out.close();
      }
      bWritten = true;
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
      System.err.println("[FileToListUtils][listToFile] Error writing out file "
                  + sFileName);
    }
    finally
    {
      // Empty the written list to allow garbage collection.
      if (bWritten)
      {
        emptyList();
      }
    }
    return bWritten;
  }

  /**
   * @param sFileName    - The file to write the List<String> to.
   * @param c            - A line ending to write to the file after each
   * line.
   *
   * @return boolean - true once the file is written; else the list is kept.
   */
  public final boolean listToFileWithLineEnding(String sFileName, char c)
  {
    System.out.println("[FileToListUtils][listToFileWithLineEnding] "
                +      "Writing out file " + sFileName);
    boolean bWritten = false;
    try
    {
      // Buffered Writer
      BufferedWriter out = new BufferedWriter(new FileWriter(sFileName));
      try
      {
        String          sLine = "";
        for (int i = 0; i < lstFileStrings.size(); i++)
        {
          sLine = lstFileStrings.get(i).toString();
          out.write(sLine + c);
        }
        // Clean up
        out.flush();
      }
      finally
      {
        out.close();
      }
      bWritten = true;
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    finally
    {
      // Empty the written list to allow garbage collection.
      if (bWritten)
      {
        emptyList();
      }
    }
    return bWritten;
  }

  /**
   * Gets the index of the first line starting with the specified token.
   *
   * @param sToken - The line start to search for within the list of strings.
   *
   * @return int - The index of the line, or -1 if not found.
   */
  public final int findLine(  String  sToken)
  {
    // Check list is not empty.
    if (lstFileStrings.isEmpty())
    {
      System.out.println("[FileToListUtils][findLine] " +
                  "List is empty, line not found.");
      return -1;
    }
    // Find line in list.
    String sElementString = "";
    for (int i = 0; i < lstFileStrings.size(); i++)
    {
      sElementString  = lstFileStrings.get(i);
      if (sElementString.startsWith(sToken))
      {
        System.out.println("[FileToListUtils][findLine] " +
                  "Found " + sToken + " at line # " + String.valueOf(i));
        return i;
      }
    }
    System.out.println("[FileToListUtils][findLine] List is not empty, line " +
                "not found.");
    return -1;
  }

  /**
   * Removes ArcIMS text from specified list.
   *
   * @param sStart - The start line of the text to remove.
   * @param sEnd   - The end line of the text to remove.
   */
  public final void removeArcIMSText( String    sStart,
                                      String    sEnd)
  {
    // Get position of start of text.
    int nHeaderLine = findLine(sStart);
    // If end of text block is missing, cut to end of list.
    int nFooterLine = findLine(sEnd);

    // Proceed only if the start of a block of text was found.
    if (nHeaderLine != -1)
    {
      // If footer was not found, last line is footer because at the end of
      //    the list.
      int nLastLine = 0;
      if (nFooterLine == -1)
      {
        nLastLine = lstFileStrings.size() - 1;
      }
      else
      {
        nLastLine = nFooterLine;
      }
      // We know the text we want to remove is in between the two line
      //   positions. Remove lines starting from the footer position and
      //   working our way up to the header position.
      for (int i = nLastLine; i >= nHeaderLine; i--)
      {
        lstFileStrings.remove(i);
      }
    }
  }

  /**
   * Removes old text from List<String> object and inserts specified text in
   * its place.
   *
   * @param sStart      - The start line of the text to remove.
   * @param sEnd        - The end line of the text to remove.
   * @param sContent    - The text to replace the removed text with.
   */
  public final void replaceContentInList( String   sStart,
                                          String   sEnd,
                                          String   sContent)
  {
    // Remove text from between markers, noting where it stood.
    int nHeaderLine = findLine(sStart);
    removeArcIMSText(sStart, sEnd);
    if (nHeaderLine == -1)
    {
      nHeaderLine = lstFileStrings.size();
    }
    // Add the markers back into list around the new content, in the old place or at the end.
    lstFileStrings.add(nHeaderLine, sStart);
    lstFileStrings.add(nHeaderLine + 1, sContent);
    lstFileStrings.add(nHeaderLine + 2, sEnd);
  }

  /**
   * Empties contents of List<String> object.
   */
  public final void emptyList()
  {
    // Empty contents if the list is not already empty.
    if (!lstFileStrings.isEmpty())
    {
      lstFileStrings.clear();
      System.out.println("[FileToListUtils][emptyList] Cleared list.");
    }
  }

  /**
   * Creates a new List<String> object.
   */
  public final void newList()
  {
    lstFileStrings.clear();
    lstFileStrings = new ArrayList<String>();
    System.out.println("[FileToListUtils][newList] Created new list.");
  }

  /**
   * Gets the size of a List<String> object.
   *
   * @return int - Size of List<String> object.
   */
  public final int getSize()
  {
    int iSize = 0;
    iSize = lstFileStrings.size();
    return iSize;
  }

  /**
   * Gets a string object at the specified position in the List<String> object.
   *
   * @param int i - The position of the element to be queried.
   *
   * @return String element - The string found at that position.
   */
  public final String getStringAt(int i)
  {
    String sElement = "";
    sElement = lstFileStrings.get(i);
    System.out.println("[FileToListUtils][getStringAt] "
                +      String.valueOf(i)              + ": "
                +      sElement);
    return sElement;
  }

  /**
   * Adds a string object to the specified List<String> object
   * at the end of the list.
   *
   * @param String element - The string to be added to the list.
   */
  public final void addStringAtEnd(String sElement)
  {
    lstFileStrings.add(sElement);
    System.out.println("[FileToListUtils][addStringAtEnd] Adding : "
                +      sElement);
  }
  /**
   * Inserts a string object into the specified List<String> object
   * at the specified position.
   *
   * @param int i - The position at which the string will be inserted.
   *                Elements from this position on are shifted back by one.
   * @param String element - The string to be added to the list.
   */
  public final void addStringAt(int i, String sElement)
  {
    lstFileStrings.add(i, sElement);
    System.out.println("[FileToListUtils][addStringAt] Adding after element # "
                +      String.valueOf(i)
                +      " this string: " + sElement);
  }

  /**
   * Sets a string object in the specified List<String> object
   * at the specified position.
   *
   * @param int i - The position to set the string.
   *                This position of the original value will now be set to the specified
   *                string.
   * @param String element - The string to be set in the list.
   */
  public final void setStringAt(int i, String sElement)
  {
    lstFileStrings.set(i, sElement);
    System.out.println("[FileToListUtils][setStringAt] Setting element #"
                +      " " + String.valueOf(i) + " to "
                +      sElement);
  }

  /**
   * Removes a string object from the specified List<String> object
   * at the specified position.
   *
   * @param int i - The position of the string to remove.
   */
  public final void removeStringAt(int i)
  {
    lstFileStrings.remove(i);
    System.out.println("[FileToListUtils][removeStringAt] Removing element "
                +      "# " + String.valueOf(i));
  }

  public final List<String> getList()
  {
    return lstFileStrings;
  }

  public final String getOpenFileName()
  {
    if (lstFileStrings.isEmpty())
    {
      return null;
    }
    else
    {
      return sOpenFileName;
    }
  }
}
