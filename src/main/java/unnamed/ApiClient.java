/*
 * Builds request URLs for a remote XML service, fetches them over HttpConnection, and turns the
 * replies into genre, channel, playlist and help objects or into success flags. Until login stores
 * a session id, buildBaseUrl returns the bare server URL; after that, the id is embedded in every
 * URL the later calls build. Each call goes through request, which reads the body with readData
 * and copies the status element's code and message into the shared statusCode and errorMessage
 * fields. It throws for any code outside 200–299, and some callers then read statusCode to raise
 * PlaybackException or ChannelException.
 */
package unnamed;

import com.garremex.client.MClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ApiClient 
{
  /**
   * Static, so the server URL set by the most recently constructed instance applies to every
   * instance.
   */
  private static String baseUrl = "http://api.radio.example/";
  /**
   * Also static and set by the constructor; it is sent as the encid parameter of getPlaylist.
   */
  private static String encodingId;
  private String sessionId = null;
  private String idleTime = null;
  private String offTime = null;
  private String userId = null;
  private String errorMessage = "";
  /**
   * request resets this to 0 for each call; it stays 0 when there is no body, no status element or
   * an unparsable code, and request treats 0 as a connection failure.
   */
  private int statusCode = 0;

  private String loginPromoPath = "index.aspx?a=loginPromo";
  private String genreSetPath = "index.aspx?a=setGenreList&gid=";
  private String genreListPath = "index.aspx?a=getGenreList";
  private String channelListPath = "index.aspx?a=getChannelList";
  private String pingPath = "index.aspx?a=ping";
  private String helpPath = "index.aspx?a=getHelpList";
  private String setPlaylistPath = "index.aspx?a=setActivePlaylist";
  private static String playIdParam = "&nplayid=";
  private static String playlistPath = "index.aspx?a=getPlayList";
  private static String sourceParam = "&source=";
  private static String encIdParam = "&encid=";
  private static String maxParam = "&max=";
  /**
   * Sent as the max parameter of each playlist request.
   */
  private int maxCount = 3;
  private static String trackInfoPath = "index.aspx?a=setTrackInformation";
  
  /**
   * readData reassigns and nulls this for each fetch; closeConnection closes whatever it holds at
   * that moment.
   */
  public HttpConnection connection = null;
  private MClient client;
  private boolean debug = false;
  
  /**
   * Copies the debug flag, server URL and encoding id from the client; because two of these are
   * static, a new instance replaces them for older ones too.
   */
  public ApiClient(MClient client)
  {   
    this.client = client;
    debug = client.IsDebugMode();
    baseUrl = client.getServerURL();
  
    System.out.println("API " + baseUrl);
    
    encodingId = this.client.getEncodingId();
  }
  
  public final String getSessionId()
  {
    return sessionId;
  }
  
  public final int getStatusCode()
  {
    return statusCode;
  }
  
  public final String getIdleTime()
  {
    return idleTime;
  }
  
  public final String getOffTime()
  {
    return offTime;
  }  
  
  /**
   * For example, with sessionId "abc" this returns baseUrl + "(abc)/"; with no session it returns
   * baseUrl unchanged.
   */
  private String buildBaseUrl()
  {
    if(sessionId == null)
      return baseUrl;
    else
      return baseUrl + '(' + sessionId + ")/";
  }
  

  /**
   * Uses baseUrl directly rather than buildBaseUrl, so the login URL never carries an earlier
   * session id; returns true only when the reply's login element has a sid attribute.
   */
  public final boolean login(String uname) throws IOException
  {
    if(debug) debugLog("login()");
    
    boolean retval = false;
    String value = null;
    
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(baseUrl);
    buffer.append(loginPromoPath);
    buffer.append("&uname=");
    buffer.append(uname);    
    buffer.append("&carid="); //Carrier id
    buffer.append(client.getPropertieValue("carrier.id"));
    buffer.append("&cid=USA"); //Country Id
    buffer.append("&mobver="); //Mobile App Version
    buffer.append(client.getVersion());
    buffer.append("&mod=");
    buffer.append(client.getDeviceModel());
    buffer.append("&man=");
    buffer.append(client.getDeviceMake());
    buffer.append("&phoneconfig=");
    buffer.append(TextUtil.getPlatformInfo());


    String url = TextUtil.urlEncode(buffer.toString());
    
    if(debug) debugLog(url);
    String xml = null;
    try 
    {
      // A ClientException from status 520 or 521 is logged and swallowed, so login returns false;
      // an IOException propagates to the caller.
      xml = request(url);
    } 
    catch (ClientException ex) 
    {
      if(debug) debugLog("**Session Exception in Login: " + ex.toString());
    }
    
    if(xml!= null)
    {
      value = TextUtil.findElement("login",xml);
      
      // Returning here leaves sessionId and userId at their previous values and skips the update
      // check below.
      if(value == null)
        return false;

      // get the sid (make sure the attribute exists)
      sessionId = TextUtil.getAttribute("sid",value);
      // Kept for setTrackInfo, which appends it as uid when it is non-empty.
      userId = TextUtil.getAttribute("uid",value);

      if (sessionId != null) 
      {
        idleTime = TextUtil.getAttribute("idletime",value);
        offTime = TextUtil.getAttribute("offtime",value);
        System.out.println("TIMER_WARNING_values \n" + idleTime + "\n" + offTime);
        
        if(debug) debugLog("Login successful");
        retval = true;
      }
      else 
        sessionId = null;
      
      //Check Update Element
      try
      {
        // The update check runs whether or not a sid was found, and any exception in it is
        // swallowed, so it never changes the return value.
        String updateElement = TextUtil.findElement("UpdateAppURL",xml);
        
        if(updateElement != null)
        {
          if(client.IsDebugMode())
            client.debugPrint("UpdateElement: " + updateElement);
          
          String url_m = TextUtil.getAttribute("url",updateElement);
          String req_m = TextUtil.getAttribute("required",updateElement);
          
          // The update is marked required only when the attribute equals "1", ignoring case.
          if(url_m != null && req_m != null)
            client.setUpdateItem(url_m, req_m.equalsIgnoreCase("1"));
        }
        else
        {
          if(client.IsDebugMode())
            client.debugPrint("UpdateElement is NULL!");
        }
      }
      catch(Exception ex)
      {
      }      
    }
      
    return retval;
  }

  /**
   * Returns null when the transport fails (the IOException is swallowed) or when GenreList cannot
   * parse the XML; ClientException still propagates.
   */
  public final GenreList getGenreList() throws ClientException
  {
    if(debug) debugLog("getGenreList()");
    
    GenreList genres = null;
    
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(buildBaseUrl());
    buffer.append(genreListPath);

    String url = buffer.toString();
    if(debug) debugLog(url);
    
    try 
    {
      String xml = request(url);
      
      if(xml != null) 
      {
        try
        {
          genres = new GenreList(xml);
          if(debug) debugLog("genre list count: " + genres.size());
        }
        catch (Exception ex) 
        { 
          if(debug) debugLog("Error parsing genre list: " + ex.toString());;
        }
      }
      else if(debug) 
        debugLog("Didn't get genre xml");
    } 
    catch (IOException ex) 
    { 
    }
    
    return genres;      
  }
  
  /**
   * Same failure handling as getGenreList: null on transport or parse errors, ClientException
   * propagated.
   */
  public final ChannelList getChannels() throws ClientException
  {
    if(debug) debugLog("getChannels()");
    
    ChannelList channels = null;
      
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(buildBaseUrl());
    buffer.append(channelListPath);
    
    String url = buffer.toString();  
    if(debug) debugLog(url);
      
    try 
    {
      String xml = request(url);
      
      if(xml!= null) 
      {
        try 
        {
          channels = new ChannelList(xml);
        } 
        catch (Exception ex) 
        {
          if(debug) debugLog("**getChannel: " + ex.toString());
        }
      }
    }
    catch (IOException ex)
    { 
    }
    
    return channels;
  }  
  
  /**
   * With maxCount 3 the URL ends in playlist path + "&source=mmix&encid=" + encodingId + "&max=3";
   * any IOException other than status 510 yields null.
   */
  public final Playlist getPlaylist() throws ClientException, PlaybackException
  {
    if(debug) debugLog("MHttpSession::getPlaylist()");
    
    Playlist playlist = null;
    
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(buildBaseUrl());
    buffer.append(playlistPath);
    buffer.append(sourceParam);
    buffer.append("mmix");
    buffer.append(encIdParam);
    buffer.append(encodingId);
    buffer.append(maxParam);
    buffer.append(maxCount);
    
    String url = buffer.toString();
    if(debug) debugLog(url);
    
    try
    {
      String xml = request(url);
      
      if(xml != null) 
      {
        try
        {      
          playlist = new Playlist(xml);
          if(debug) debugLog("Got playlist");
        } 
        catch (Exception ex) 
        {
          if(debug) debugLog("**getPlaylist: " + ex.toString());
        }
      }
      else
      {
        if(debug) debugLog("**couldn't get playlist");
      }
    }
    catch (IOException ex)
    {
      // request sets statusCode before it throws, so this still holds the status of this playlist
      // call.
      if(statusCode == 510)
        throw new PlaybackException(errorMessage);
    }
    
    return playlist;
  }
  
  /**
   * Returns true when request returns any body; status 530 becomes ChannelException, and other
   * IOExceptions give false.
   */
  public final boolean setActiveChannel(String channelId) throws ClientException, ChannelException
  {
    if(debug) debugLog("setActiveChannel()");
    boolean retval = false;    
    
    StringBuffer buffer = new StringBuffer();
    
    buffer.append(buildBaseUrl());
    buffer.append(setPlaylistPath);
    buffer.append(playIdParam);
    buffer.append(channelId);
    
    String url = buffer.toString();
    if(debug) debugLog(url);
      
    try 
    {
      String xml = request(url);
      
      if(xml != null) 
        retval = true;
    }
    catch (IOException ex)
    {
      if(debug) debugLog("**setChannel: " + ex.toString());
      
      if(statusCode == 530)
        throw new ChannelException();
    }
    
    return retval;
  }
  
  public final String getErrorMessage()
  {
    return errorMessage;
  }
  
  /**
   * Sends the ids joined by commas after gid=, for example ["3","7"] gives gid=3,7; a null or
   * empty vector sends nothing and returns false.
   */
  public final boolean setGenres(Vector genreList) throws ClientException
  {
    boolean retval = false;

    if(debug) debugLog("setGenres()");
    
    try
    {
      StringBuffer buffer = new StringBuffer();
      
      buffer.append(buildBaseUrl());
      buffer.append(genreSetPath);
      
      String url = buffer.toString();
      
      // Only the prefix is logged; the joined ids are appended later.
      if(debug) debugLog(url);
      
      buffer = new StringBuffer();
      
      if(genreList != null && genreList.size() > 0)
      {
        for(int i = 0; i < genreList.size(); i++)
        {
          // A non-String element throws ClassCastException, which the generic catch logs, so the
          // method returns false.
          String element = (String)genreList.elementAt(i);
          
          buffer.append(element + ",");
        }      
      
        // Drops the trailing comma; this is reached only after the loop has appended at least one
        // element.
        buffer.deleteCharAt(buffer.length() - 1);
      
        String xml = request(url + buffer.toString());

        if(xml != null)
          retval = true;
      }
    }
    catch(ClientException cex)
    { 
      // Rethrown here so that the generic catch below cannot swallow it.
      throw cex;
    }
    catch (Exception ex) 
    {
      if(debug) debugLog("**updateGenreList: " + ex.toString());
    }
    
    if(debug && !retval) debugLog("**Genres not updated");
    
    return retval;
  }
  
  /**
   * Every failure, including ClientException, is ignored; callers get no result.
   */
  public final void ping()
  {
    if(debug) debugLog("ping()");
    
    try
    {
      String url = buildBaseUrl() + pingPath;
      if(debug) debugLog(url);
      
      request(url);
    }
    catch (Exception ex)
    {
    }
  }
  
  /**
   * Appends tid, tlength, tpause, tbuffer, rating and tskipped (1 or 0) to the URL; a null
   * trackInfo sends nothing, IOException is swallowed, and ClientException propagates.
   */
  public final void setTrackInfo(TrackInfo trackInfo,int tLength,int tPause,int tBuffer,boolean skipped) throws ClientException
  {
    if(debug) debugLog("setTrackInfo()");
    
    if( trackInfo != null )
    {
      StringBuffer url = new StringBuffer(buildBaseUrl());
      
      url.append(trackInfoPath);
      
      url.append("&tid=" + trackInfo.trackId);
      url.append("&tlength=" + tLength);
      url.append("&tpause=" + tPause);
      url.append("&tbuffer=" + tBuffer);
      url.append("&rating=" + trackInfo.rank);      
      
      if(skipped)
        url.append("&tskipped=1");
      else
        url.append("&tskipped=0");

      //only add the user id if available
      if(userId != null && userId.length() > 0)
        url.append("&uid=" + userId);
      
      if(debug) debugLog(url.toString()); 
      
      try 
      {
        request(url.toString());
      }
      catch (IOException ex) 
      {
      }
    }
  }
   
  /**
   * Clears only the local session id without contacting the server, so later URLs fall back to the
   * bare base URL.
   */
  public final boolean logout()
  {
    sessionId = null;
    
    return true;
  }
  
  private String request(String url) throws ClientException, IOException
  {
    String xml = null;
    String status = null;

    //reset error message
    errorMessage = "";
    //read xml data into array
    char[] buffer = readData(url);
    // Reset after readData returns, so a code left over from an earlier call can never be reused.
    statusCode = 0;

    if(buffer!= null) 
    {
      xml = new String(buffer);
      status = TextUtil.findElement("status",xml);
      
      if(status != null) 
      {
        String code = TextUtil.getAttribute("code",status);
        
        try 
        {
          // A missing code attribute makes trim throw, and a non-numeric code makes parseInt
          // throw; both are caught and leave statusCode at 0.
          statusCode = Integer.parseInt(code.trim());
        } 
        catch (Exception e) 
        { 
        }
        
        errorMessage = TextUtil.getAttribute("message",status);
      }
    }
    
    // For example, code "200" returns the XML; "520" throws ClientException with the server
    // message; "521" replaces the message with fixed text before throwing; any other code, such as
    // 404, throws IOException "Error 404: " plus the message.
    if (statusCode >= 200 && statusCode < 300) 
    {
      return xml;
    } 
    else 
    {
      switch(statusCode)
      {
        case 0:
          throw new IOException("Imposible conectarse al servidor");
        case 520:
          throw new ClientException(errorMessage);
        case 521:
          errorMessage = "Tu suscripción al servicio Onda Viva ha expirado. Para renovar selecciona la opción mostrada en el menú de tu teléfono.";
          throw new ClientException(errorMessage);
        default:
          throw new IOException("Error " + statusCode + ": " + errorMessage);
      }
    }
  }
  
  public final HelpList getHelp()
  {
    if(debug) debugLog("getHelp()");
    HelpList helpList = null;
      
    String url = buildBaseUrl() + helpPath;
    if(debug) debugLog(url);
      
    try 
    {
      String xml = request(url);
      
      if(xml != null) 
      {
        helpList = new HelpList(xml);
      }
    } 
    catch (Exception ex) 
    {
      if(debug) debugLog("***getHelp: " + ex.toString());
    }
    
    return helpList;
  }
  
  /**
   * Synchronized, so one instance performs one fetch at a time; it returns null when opening or
   * reading fails, and chooses its read strategy by whether the response reports a length.
   */
  private synchronized char[] readData(String url)
  {
    connection = null;
    InputStream in = null;

    char[] retval = null;
    debugLog("==> reading data from an HTTPConnection\n"+url);	
    try 
    {			
      long timeout = 0;
      connection = (HttpConnection)Connector.open(url);
      in = connection.openInputStream();

      InputStreamReader reader = new InputStreamReader(in, "UTF-8");
      int read = 0;
      int count = 0;
      // getLength returns -1 when the length is unknown, which sends the read down the
      // byte-by-byte branch below.
      int length = (int)connection.getLength();			//assume UPDATE system does not send more than 2 GB of data to us
      if (length>0)
      {									//if the length of result can be decided 
        StringBuffer text = new StringBuffer();
        // The buffer holds at most 1024 chars; for a length of 2500 the loop reads 1024, then
        // 1024, then 452.
        char[] chunk = new char[Math.min(length, 1024)];
        
        //stop at the expected length or at end of stream
        while (read != length && timeout==0 && count != -1)
        {	
          count = reader.read(chunk, 0, Math.min(chunk.length, length - read));
          if (count > 0)
          {
            text.append(chunk, 0, count);
            read += count;
          }
        }
        retval = text.toString().toCharArray();
      } 
      else 
      {
        // When the length is unknown, the stream is read to end of stream and decoded as UTF-8
        // once at the end; a mid-stream IOException keeps the bytes already read.
        ByteArrayOutputStream tout = new ByteArrayOutputStream();
        int c = 0;
        try 
        {
          while ((c = in.read()) != -1)
          {		
            tout.write(c);
          }
        } 
        catch(IOException ex)
        {
          debugLog(ex.toString());
        }
        
        retval = tout.toString("UTF-8").toCharArray();
      }
      try 
      {
        // The response code is checked only after the body is read, because a 302 body is scanned
        // for the redirect target.
        int code = connection.getResponseCode();		
        if (code == HttpConnection.HTTP_MOVED_TEMP)
        { // handle redirects
          String tempUrl = new String(retval);
                
          String newURL = "http://"+ connection.getHost();
                
          String tmp = null;
          if ((tmp = TextUtil.decodeEntities(TextUtil.substringBetween(tempUrl, "href='", "'>"))) == null)
            tmp = TextUtil.decodeEntities(TextUtil.substringBetween(tempUrl, "href=\"", "\">"));
                
          if(tmp!=null)
            newURL+=tmp;
          debugLog("==> handle redirects.newURL="+newURL);																					
          try 
          {													//close all connection, streams and so on to prevent memory leaks		
            // Closed and nulled before recursing, so the finally block below does not close them
            // again.
            in.close(); in = null;
            connection.close(); connection = null;
          } 
          catch (Exception e) 
          {
            EventLog.print(e);
          }

          debugLog("==> getting data from new URL..."); 				
          // Recursion also follows chained redirects; the nested call reassigns the connection
          // field to its own connection.
          retval = readData(newURL);
          debugLog("==> data lenght: "+ retval.length);
        }
      } 
      catch (Exception e) 
      {
  			if(debug) EventLog.print(e);
      }
    } 
    catch (Exception e) 
    {
      debugLog(e.toString());
    } 
    finally
    {				
      //close all connection, streams and so on to prevent memory leaks

      if (in != null)
      {
        try 
        {
          in.close();
        } 
        catch (IOException e) 
        {
          if(debug) debugLog("**closing stream: " + e.toString());
        }
      }
      // This is skipped when the redirect branch has already closed and nulled the connection.
      if (connection != null)
      {
        try 
        {			
          connection.close();connection=null; 
        } 
        catch (IOException e)
        {
          if(debug) debugLog("**closing connection: " + e.toString());
        }
      }	
    }

    debugLog("==> return data length: "+ (retval != null ? retval.length : 0));
    return retval;
  }

  private void debugLog(String cad)
  {
    client.debugPrint(cad);
  }
 
  /**
   * Closes the connection without nulling the field; close failures are ignored.
   */
  public final void closeConnection()
  {
    if(connection != null)
    {
      try
      {
        connection.close();
      }
      catch(Exception ex)
      {
      }
    }
  }
    
}
