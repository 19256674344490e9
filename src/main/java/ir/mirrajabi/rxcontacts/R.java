package ir.mirrajabi.rxcontacts;

public final class R {
  private R() {
  }

  public static final class id {
    private id() {
    }

    public static final int loader_contact_details = 2131362119;

    public static final int loader_contact_ids = 2131362120;
  }

  public static final class string {
    private string() {
    }

    public static final int app_name = 2131820577;
  }
}
