package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An object representing a list of channels beginning
 * with the channellist element tag.
 * @see Channel
 */
public final class ChannelList {

  // private variables
  private Vector groups;
  public String defaultChannel = null;

  // constructors
  
  /**
   * Channel List 
   * @param data String
   */
  public ChannelList(String data) {
    try {

      // find channel tag
      String list = null;
      // Data without a channellist element leaves groups null and getGroups returns null.
      if((list = TextUtil.findElement("channellist",
                                      data)) != null) {

        // load groups
        Enumeration e = TextUtil.findElements("group",
                                              list);

        // create groups vector
        this.groups = new Vector(5);
        while((e != null)
              && e.hasMoreElements()) {
          Channel cg = new Channel((String)
                                   e.nextElement());
          this.groups.addElement(cg);

          // find the first item that is not a channel: the user's own mix
          try {
            if(this.defaultChannel == null) {
              ChannelItem ci = null;
              Enumeration e2 = cg.getChannelEnumeration();
              while(this.defaultChannel == null
                    && (e2 != null)
                    && e2.hasMoreElements()) {
                ci = (ChannelItem) e2.nextElement();
                if(!ci.isChannel) {
                  this.defaultChannel = ci.id;
                }
              }
            }
          } catch(Exception err) {
          }
        }
      }
    } catch(Exception err) {
    }
  }

  // methods

  /**
   * Get groups
   * @return Enumeration - Objects of type Channel
   * @see Channel
   */
  public final Enumeration getGroups() {
    if(this.groups != null) {
      return this.groups.elements();
    }
    return null;
  }

  /**
   * Add to mix
   * @param stationId String
   */
  public final void addToMix(String stationId) {

    // find the my channels group
    Channel myChannels = null;

    // find the channels group
    Channel channels = null;

    // find the groups
    for(int i=0; i<this.groups.size(); i++) {
      Channel cg = (Channel) this.groups.elementAt(i);
      // Group ids 13 and 1 are the source and target groups; if several match, the last one wins.
      if(cg.id == 13) {
        myChannels = cg;
      }
      else if(cg.id == 1) {
        channels = cg;
      }
    }

    // Nothing happens unless both groups exist.
    if((myChannels != null) && (channels != null)) {

      // check if the channel already exists in
      // the channels tab
      boolean found = false;
      Enumeration e = channels.getChannelEnumeration();
      while(e.hasMoreElements()) {
        // Scans the whole target group; a duplicate name means nothing is added.
        found |= ((ChannelItem) e.nextElement())
          .id.equals(stationId);
      }
      if(!found) {

        // walk through the my channels tab and
        // add the channel to the end of the
        // channels tab
        e = myChannels.getChannelEnumeration();
        ChannelItem station = null;
        ChannelItem temp = null;
        while(e.hasMoreElements()) {
          temp = ((ChannelItem) e.nextElement());
          // If the id appears more than once in the source group, the last match is copied.
          if(temp.id.equals(stationId)) {
            station = temp;
          }
        }
        if(station != null) {
          // The same ChannelItem object is shared by both groups, not copied.
          channels.channels.addElement(station);
        }
      }
    }
  }
}
