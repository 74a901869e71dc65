package com.esri.ia.utils;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class IALogger
{
  public static final Logger getLogger()
  {
    Logger logger = Logger.getLogger("com.esri.ESRICustomCode.IALogger");
    // The logger is shared, so only the first call gives it its console appender.
    if (logger.getAppender("IALogger") == null)
    {
      ConsoleAppender caConsole = new ConsoleAppender(new PatternLayout("[%C{1}][%M] %m%n"));
      caConsole.setName("IALogger");
      logger.addAppender(caConsole);
    }
    logger.setLevel(Level.DEBUG);
    return logger;
  }
}
