/*
 * Holds an update's download URL and whether installing it is mandatory.
 */
package unnamed;

public final class UpdateItem {
  public String url = "";
  public boolean mandatory = false;
  public UpdateItem( String url, boolean mandatory ) {
    this.url = url;
    this.mandatory = mandatory;
  }
}
