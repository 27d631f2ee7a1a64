package betty.game.push;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
