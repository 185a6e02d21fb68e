/*
 * Value class holding the set of keys reported by a remote config update. The constructor rejects
 * null, and equality compares key sets with any ConfigUpdate, not only with this class.
 */
package app.config;

import com.google.firebase.remoteconfig.ConfigUpdate;

import java.util.Set;

/**
 * AutoValue implementation of {@link ConfigUpdate}.
 */

final class ConfigUpdateValue extends ConfigUpdate {

  private final Set updatedKeys;

  ConfigUpdateValue(Set updatedKeys) {
    if (updatedKeys == null) {
      throw new NullPointerException("Null updatedKeys");
    }
    this.updatedKeys = updatedKeys;
  }

  @Override
  public Set updatedKeys() {
    return updatedKeys;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ConfigUpdate) {
      ConfigUpdate that = (ConfigUpdate) o;
      return (this.updatedKeys.equals(that.updatedKeys()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts from 1 times 1000003 and XORs in the set's hash, so the result depends only on
    // updatedKeys, matching equals.
    int h = 1;
    h *= 1000003;
    h ^= this.updatedKeys.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "ConfigUpdate{"
        + "updatedKeys=" + updatedKeys
        + "}";
  }

}
