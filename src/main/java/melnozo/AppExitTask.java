package melnozo;

/**
 * System.exit ends the whole process, not just the calling activity or thread.
 */
public final class AppExitTask implements Runnable
{
  
  @Override
  public final void run() {
    System.exit(0);
  }
}
