package unnamed;

public final class ImAddress
{

  public String user;			// User part of address
  private String	protocol;	// Protocol type
  private String host;			// Host part of address IP or DNS name

  private ImAddress(String user, String protocol, String host, String proto_desc)
  {
    this.user=user;
    this.protocol=protocol;
    this.host=host;
  }

  public ImAddress(String theAddress)
  {
    int index=theAddress.lastIndexOf('@');
    int dot=theAddress.indexOf('.',index);
    int slash=theAddress.indexOf('/',dot);

    String tmp_user=theAddress.substring(0,index);
    String tmp_protocol=theAddress.substring(index+1,dot);

    String tmp_host;
    if(slash!=-1){
      tmp_host=theAddress.substring(dot+1,slash);
    } else {
      tmp_host=theAddress.substring(dot+1);
    }

    user=tmp_user;
    protocol=tmp_protocol;
    host=tmp_host;
  }

  /**
   * An empty host is taken as "localhost". The protocol is fixed, and the description
   * argument is not stored.
   */
  public static ImAddress create(String theUser, String theHost) {
    String host="";
    if(theHost.equals("")){
      host="localhost";
    } else {
      host=theHost;
    }
    return new ImAddress(
      theUser,
      "skype",
      host,
      "IM+Skype");
  }

  public final String format() {
    StringBuffer res=new StringBuffer();
    res.append(user).append('@').append(protocol).append('.').append(host);
    return res.toString();
  }
}
