/*
 * Serializable holder for a single boolean flag, which is false until setFlag is called.
 */
package app.skills.model;

import java.io.Serializable;

public class FlagHolder implements Serializable{
    private boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
