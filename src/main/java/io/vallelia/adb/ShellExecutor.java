/*
 * Runs a script by writing it to a child process's standard input and collects the child's
 * standard output into a StringWriter. execute follows the script with an echo of a random marker
 * and exit, while two reader threads poll stdout and stderr; only stdout is kept. The static
 * finished flag is set once the process exits and is read by every reader, so concurrent calls
 * would share it, which is why callers serialize through lock.
 */
package io.vallelia.adb;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * execute shell script in android
 */
public final class ShellExecutor {
  public static final Object lock = new Object();
  /**
   * Generated once per class load; a line ending in it tells a reader that the script's output is
   * complete.
   */
  public static final String endMarker = UUID.randomUUID().toString();
  public static volatile boolean finished;

  public static void execute(List<String> args, String script, StringWriter output) {
    log(">>> +++++++");
    log("[shexec] " + script);
    try {
      finished = false;
      ProcessBuilder builder = new ProcessBuilder(args).redirectErrorStream(false);
      Process process = builder.start();
      // read output
      Thread outputReader = new Thread(new OutputReader(process.getInputStream(), output), "output");
      outputReader.start();
      // drain the error stream so the child never blocks on a full pipe
      Thread errorReader = new Thread(new OutputReader(process.getErrorStream(), new StringWriter()), "error");
      errorReader.start();
      // execute script
      PrintWriter input = new PrintWriter(process.getOutputStream());
      input.println(script);
      // The echoed marker lets the stdout reader stop without waiting for the end of the stream.
      input.println("echo " + endMarker);
      input.println("exit");
      input.flush();
      input.close();
      // wait for the process, then for the output reader
      waitForProcess(process);
      // Set only after waitFor returns, so readers keep polling until the process exits or the
      // marker appears; both are then joined before returning.
      finished = true;
      waitForThread(outputReader);
      waitForThread(errorReader);
    } catch (IOException e) {
      Log.w("SimpleSh", "[shwarn] io exception", e);
    } finally {
      log("+++++++ <<<");
    }
  }

  public static void waitForProcess(Process process) {
    try {
      process.waitFor();
    } catch (InterruptedException e) {
      log("[shwarn] " + process + " interrupted");
      Thread.currentThread().interrupt();
    }
  }

  public static void waitForThread(Thread thread) {
    try {
      thread.join();
    } catch (InterruptedException e) {
      log(new StringBuilder("[shwarn] ").append(thread.getName()).append(" interrupted").toString());
      Thread.currentThread().interrupt();
    }
  }

  public static void log(String msg) {
    Log.i("SimpleSh", msg);
  }

  public static final class OutputReader implements Runnable {
    public final BufferedInputStream input;
    public final StringWriter output;
    public final String prefix;
    public int bytesWritten;

    public OutputReader(InputStream input, StringWriter output) {
      this.input = new BufferedInputStream(input);
      this.output = output;
      prefix = "[output] ";
    }

    public void run() {
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
        boolean ended = false;
        while (true) {
          // ready() is tested before the exit check below, so output still buffered after the
          // process exits is drained first.
          if (reader.ready()) {
            String line = reader.readLine();
            if (line == null) {
              ended = true;
            } else if (line.endsWith(endMarker)) {
              // the marker may follow output that has no trailing newline
              if (!endMarker.equals(line)) {
                // For example, output abc printed without a newline arrives as abc followed by the
                // 36-character marker, a 39-character line, and substring(0, 3) keeps abc.
                line = line.substring(0, line.length() - endMarker.length());
                appendLine(line);
              }
              ended = true;
            } else {
              appendLine(line);
              ended = false;
            }
            continue;
          }
          // nothing left to read: stop once the end was seen or the process exited
          if (ended || finished) {
            break;
          }
          try {
            TimeUnit.SECONDS.sleep(1);
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log(prefix + "read interrupted");
            break;
          }
        }
      } catch (IOException e) {
        Log.i("SimpleSh", prefix + "io exception", e);
      }
    }

    public void appendLine(String line) {
      log(prefix + line);
      // Once more than 102400 characters are stored, lines are only logged. The check runs before
      // adding, so the last stored line may carry the total past that limit, and separators are
      // not counted.
      if (bytesWritten > 100 * 1024) {
        return;
      }
      synchronized (output) {
        bytesWritten += line.length();
        output.write(line);
        output.write(System.lineSeparator());
        output.flush();
      }
    }
  }
}
