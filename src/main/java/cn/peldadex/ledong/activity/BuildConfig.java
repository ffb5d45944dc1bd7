package cn.peldadex.ledong.activity;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
