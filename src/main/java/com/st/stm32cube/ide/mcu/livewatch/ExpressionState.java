/*
 * Persists watched expression texts and a list of parameter strings as one-entry-per-line text
 * files in the Eclipse plugin state location. Loading creates a missing file, skips blank lines
 * and swallows any error, keeping whatever was read before it. Saving deletes and recreates the
 * file, then writes one line per entry. loadExpressions always appends a trailing Expression with
 * null text, and saveExpressions skips null texts, so that placeholder never reaches disk.
 */
package com.st.stm32cube.ide.mcu.livewatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class ExpressionState {

  private static final String STATE_SAVED_EXPR = "saved_expr.dat"; //$NON-NLS-1$
  private static final String STATE_PARAMS = "params.dat"; //$NON-NLS-1$

  public static void loadExpressions(ArrayList<Expression> expressions) {

    try {

      IPath iPath = Activator.getDefault().getStateLocation();
      File file = iPath.append(STATE_SAVED_EXPR).toFile();

      if (!file.exists()) {
        // Creating an empty file makes a first run read zero lines instead of failing to open.
        file.createNewFile();
      }

      try (BufferedReader reader = new BufferedReader(new FileReader(file))) {

        String saved = null;
        while ((saved = reader.readLine()) != null) {

          // Blank lines are dropped, so an empty expression text does not survive a save and load.
          if (!saved.isEmpty()) {

            expressions.add(new Expression(saved, null));
          }
        }

      } catch (IOException e) {
        // just don't restore the list
      }

    } catch (Exception e) {
      // just don't restore the list
    }
    //always add an empty line at the end
    expressions.add(new Expression(null, null));
  }

  public static void saveExpressions(List<Expression> expressions) {

    try {

      IPath iPath = Activator.getDefault().getStateLocation();
      File file = iPath.append(STATE_SAVED_EXPR).toFile();

      if (file.exists()) {
        file.delete();
        file.createNewFile();

      }

      try (FileWriter writer = new FileWriter(file)) {

        for (Expression expr : expressions) {
          // Skips null texts such as the trailing placeholder added by loadExpressions.
          if (expr.getExpression() != null) {
            writer.write(expr.getExpression() + System.lineSeparator());
          }

        }

      } catch (IOException e) {
        // just don't store
      }

    } catch (Exception e) {
      // just don't store the list
    }

  }

  /**
   * Returns a new list that is empty on any early failure, or partial if reading stops midway.
   */
  public static List<String> loadParams() {
    List<String> params = new ArrayList<String>();

    try {

      IPath iPath = Activator.getDefault().getStateLocation();
      File file = iPath.append(STATE_PARAMS).toFile();

      if (!file.exists()) {
        file.createNewFile();
      }

      try (BufferedReader reader = new BufferedReader(new FileReader(file))) {

        String line = null;
        while ((line = reader.readLine()) != null) {

          if (!line.isEmpty()) {

            params.add(line);
          }
        }

      } catch (IOException e) {
        // just don't restore the list
      }

    } catch (Exception e) {
      // just don't restore the list
    }

    return params;

  }

  /**
   * Each string becomes one line. A string that is empty or contains a line separator will not
   * load back as the same single entry, because loadParams drops empty lines and splits on line
   * breaks.
   */
  public static void saveParams(ArrayList<String> params) {

    try {

      IPath iPath = Activator.getDefault().getStateLocation();
      File file = iPath.append(STATE_PARAMS).toFile();

      if (file.exists()) {
        file.delete();
        file.createNewFile();

      }

      try (FileWriter writer = new FileWriter(file)) {

        for (String line : params) {
          writer.write(line + System.lineSeparator());
        }

      } catch (IOException e) {
        // just don't store the list
      }

    } catch (Exception e) {
      // just don't store the list
    }

  }

}
