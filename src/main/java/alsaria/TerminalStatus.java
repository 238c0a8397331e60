/*
 * Java handle on a native status record of twenty String fields, the type Alsaria.eftStatus
 * returns. Each getter and setter is a native call, so values are read at call time and nothing is
 * cached in Java. An instance either wraps an existing reference number or gets a new record from
 * __New, and both paths register with Seq. equals, hashCode and toString read the same twenty
 * fields in the same order, which keeps the hash codes of equal objects equal.
 */
package alsaria;

import go.Seq;

import java.util.Arrays;

/**
 * Its only Java state is refnum; every property lives behind the native getters and setters.
 */
public final class TerminalStatus implements Seq.Proxy {
  /**
   * Set once in a constructor and registered with Seq there; never reassigned.
   */
  private final int refnum;

  /**
   * Creates a native record and returns its reference number; only the public constructor calls
   * it.
   */
  private static native int __New();

  /**
   * equals, hashCode and toString all accept a null from any of these getters.
   */
  public final native String getBaxiVersion();

  public final native String getConnected();

  public final native String getConnection();

  public final native String getFeatures();

  public final native String getIsOpen();

  public final native String getPort();

  public final native String getPowerCycleCheck();

  public final native String getRejectCode();

  public final native String getRejectInfo();

  public final native String getSiteID();

  public final native String getSoftware();

  public final native String getStatus();

  public final native String getTcsMsgAvailable();

  public final native String getTerminalId();

  public final native String getTerminalReady();

  public final native String getTerminalSerialNumber();

  public final native String getTerminalSwcVersion();

  public final native String getTerminalType();

  public final native String getTidSupervision();

  public final native String getType();

  /**
   * Setters keep no Java-side copy; the value goes only to the native call.
   */
  public final native void setBaxiVersion(String value);

  public final native void setConnected(String value);

  public final native void setConnection(String value);

  public final native void setFeatures(String value);

  public final native void setIsOpen(String value);

  public final native void setPort(String value);

  public final native void setPowerCycleCheck(String value);

  public final native void setRejectCode(String value);

  public final native void setRejectInfo(String value);

  public final native void setSiteID(String value);

  public final native void setSoftware(String value);

  public final native void setStatus(String value);

  public final native void setTcsMsgAvailable(String value);

  public final native void setTerminalId(String value);

  public final native void setTerminalReady(String value);

  public final native void setTerminalSerialNumber(String value);

  public final native void setTerminalSwcVersion(String value);

  public final native void setTerminalType(String value);

  public final native void setTidSupervision(String value);

  public final native void setType(String value);

  /**
   * Seq.Proxy hook: increments Seq's count for refnum and returns the number.
   */
  public final int incRefnum() {
    Seq.incGoRef(this.refnum, this);
    return this.refnum;
  }

  /**
   * Wraps an existing reference number without creating a record; being package-private, code
   * outside alsaria can only use the public constructor.
   */
  TerminalStatus(int refnum) {
    this.refnum = refnum;
    Seq.trackGoRef(refnum, this);
  }

  /**
   * Allocates a fresh native record through __New, then registers it with Seq just as the other
   * constructor does.
   */
  public TerminalStatus() {
    this.refnum = __New();
    Seq.trackGoRef(this.refnum, this);
  }

  /**
   * Equality is by field value, not by refnum: two wrappers of different records with identical
   * fields are equal. It compares all twenty fields in hashCode's order and returns false at the
   * first mismatch. Each field costs two native calls, so a full match makes forty. The class is
   * final, so instanceof acts as an exact type check.
   */
  public boolean equals(Object o) {
    // instanceof is already false for null, so the null test only short-circuits.
    if (o == null || !(o instanceof TerminalStatus)) {
      return false;
    }
    TerminalStatus that = (TerminalStatus) o;
    String thisString = getType();
    String thatString = that.getType();
    // Null-safe check repeated per field: Type null on both sides passes, null against "A" returns
    // false, and "A" against null reaches "A".equals(null), which is false.
    if (thisString == null) {
      if (thatString != null) {
        return false;
      }
    } else if (!thisString.equals(thatString)) {
      return false;
    }
    String thisString2 = getConnected();
    String thatString2 = that.getConnected();
    if (thisString2 == null) {
      if (thatString2 != null) {
        return false;
      }
    } else if (!thisString2.equals(thatString2)) {
      return false;
    }
    String thisString3 = getTerminalId();
    String thatString3 = that.getTerminalId();
    if (thisString3 == null) {
      if (thatString3 != null) {
        return false;
      }
    } else if (!thisString3.equals(thatString3)) {
      return false;
    }
    String thisString4 = getTerminalType();
    String thatString4 = that.getTerminalType();
    if (thisString4 == null) {
      if (thatString4 != null) {
        return false;
      }
    } else if (!thisString4.equals(thatString4)) {
      return false;
    }
    String thisString5 = getConnection();
    String thatString5 = that.getConnection();
    if (thisString5 == null) {
      if (thatString5 != null) {
        return false;
      }
    } else if (!thisString5.equals(thatString5)) {
      return false;
    }
    String thisString6 = getRejectCode();
    String thatString6 = that.getRejectCode();
    if (thisString6 == null) {
      if (thatString6 != null) {
        return false;
      }
    } else if (!thisString6.equals(thatString6)) {
      return false;
    }
    String thisString7 = getRejectInfo();
    String thatString7 = that.getRejectInfo();
    if (thisString7 == null) {
      if (thatString7 != null) {
        return false;
      }
    } else if (!thisString7.equals(thatString7)) {
      return false;
    }
    String thisString8 = getSiteID();
    String thatString8 = that.getSiteID();
    if (thisString8 == null) {
      if (thatString8 != null) {
        return false;
      }
    } else if (!thisString8.equals(thatString8)) {
      return false;
    }
    String thisString9 = getTerminalSerialNumber();
    String thatString9 = that.getTerminalSerialNumber();
    if (thisString9 == null) {
      if (thatString9 != null) {
        return false;
      }
    } else if (!thisString9.equals(thatString9)) {
      return false;
    }
    String thisString10 = getTerminalSwcVersion();
    String thatString10 = that.getTerminalSwcVersion();
    if (thisString10 == null) {
      if (thatString10 != null) {
        return false;
      }
    } else if (!thisString10.equals(thatString10)) {
      return false;
    }
    // BaxiVersion and the later fields use the same check; the order only decides which mismatch
    // stops the method first, never the final result.
    String thisString11 = getBaxiVersion();
    String thatString11 = that.getBaxiVersion();
    if (thisString11 == null) {
      if (thatString11 != null) {
        return false;
      }
    } else if (!thisString11.equals(thatString11)) {
      return false;
    }
    String thisString12 = getIsOpen();
    String thatString12 = that.getIsOpen();
    if (thisString12 == null) {
      if (thatString12 != null) {
        return false;
      }
    } else if (!thisString12.equals(thatString12)) {
      return false;
    }
    String thisString13 = getPort();
    String thatString13 = that.getPort();
    if (thisString13 == null) {
      if (thatString13 != null) {
        return false;
      }
    } else if (!thisString13.equals(thatString13)) {
      return false;
    }
    String thisString14 = getTerminalReady();
    String thatString14 = that.getTerminalReady();
    if (thisString14 == null) {
      if (thatString14 != null) {
        return false;
      }
    } else if (!thisString14.equals(thatString14)) {
      return false;
    }
    String thisString15 = getTidSupervision();
    String thatString15 = that.getTidSupervision();
    if (thisString15 == null) {
      if (thatString15 != null) {
        return false;
      }
    } else if (!thisString15.equals(thatString15)) {
      return false;
    }
    String thisString16 = getPowerCycleCheck();
    String thatString16 = that.getPowerCycleCheck();
    if (thisString16 == null) {
      if (thatString16 != null) {
        return false;
      }
    } else if (!thisString16.equals(thatString16)) {
      return false;
    }
    String thisString17 = getStatus();
    String thatString17 = that.getStatus();
    if (thisString17 == null) {
      if (thatString17 != null) {
        return false;
      }
    } else if (!thisString17.equals(thatString17)) {
      return false;
    }
    String thisString18 = getTcsMsgAvailable();
    String thatString18 = that.getTcsMsgAvailable();
    if (thisString18 == null) {
      if (thatString18 != null) {
        return false;
      }
    } else if (!thisString18.equals(thatString18)) {
      return false;
    }
    String thisString19 = getSoftware();
    String thatString19 = that.getSoftware();
    if (thisString19 == null) {
      if (thatString19 != null) {
        return false;
      }
    } else if (!thisString19.equals(thatString19)) {
      return false;
    }
    // Features is the last field, so passing this check means all twenty matched.
    String thisString20 = getFeatures();
    String thatString20 = that.getFeatures();
    if (thisString20 == null) {
      if (thatString20 != null) {
        return false;
      }
    } else if (!thisString20.equals(thatString20)) {
      return false;
    }
    // Reached only when every pair matched, both-null pairs included.
    return true;
  }

  /**
   * Hashes the same twenty getter results that equals compares, so equal objects get equal hashes,
   * and Arrays.hashCode maps a null element to 0. The values are re-read on each call, so a setter
   * call between two calls can change the hash, which matters while the object is a HashMap key or
   * in a HashSet.
   */
  public int hashCode() {
    return Arrays.hashCode(new Object[]{getType(), getConnected(), getTerminalId(), getTerminalType(), getConnection(), getRejectCode(), getRejectInfo(), getSiteID(), getTerminalSerialNumber(), getTerminalSwcVersion(), getBaxiVersion(), getIsOpen(), getPort(), getTerminalReady(), getTidSupervision(), getPowerCycleCheck(), getStatus(), getTcsMsgAvailable(), getSoftware(), getFeatures()});
  }

  /**
   * Lists every field as Name:value, with null printed as "null" by StringBuilder.
   */
  public String toString() {
    StringBuilder b = new StringBuilder().append("TerminalStatus").append("{");
    // Each pair, the last included, ends with a comma, so the text ends like
    // ...,Software:a,Features:b,}.
    b.append("Type:").append(getType()).append(",").append("Connected:").append(getConnected()).append(",").append("TerminalId:").append(getTerminalId()).append(",").append("TerminalType:").append(getTerminalType()).append(",").append("Connection:").append(getConnection()).append(",").append("RejectCode:").append(getRejectCode()).append(",").append("RejectInfo:").append(getRejectInfo()).append(",").append("SiteID:").append(getSiteID()).append(",").append("TerminalSerialNumber:").append(getTerminalSerialNumber()).append(",").append("TerminalSwcVersion:").append(getTerminalSwcVersion()).append(",").append("BaxiVersion:").append(getBaxiVersion()).append(",").append("IsOpen:").append(getIsOpen()).append(",").append("Port:").append(getPort()).append(",").append("TerminalReady:").append(getTerminalReady()).append(",").append("TidSupervision:").append(getTidSupervision()).append(",").append("PowerCycleCheck:").append(getPowerCycleCheck()).append(",").append("Status:").append(getStatus()).append(",").append("TcsMsgAvailable:").append(getTcsMsgAvailable()).append(",").append("Software:").append(getSoftware()).append(",").append("Features:").append(getFeatures()).append(",").append("}");
    return b.toString();
  }

  static {
    // Loads Alsaria first, so its static setup has run before any native method here is used.
    Alsaria.touch();
  }
}
