/*
 * A mutable holder for an int type, a key, a value and an args array; neither constructor sets
 * args.
 */
package mifx.miui.util;

public class TypedStrings {
     public int type;
     public String key;
     public String value;
     public String []args;

     public TypedStrings() {
     }

     public TypedStrings(int type, String key, String value) {
         this.type = type;
         this.key = key;
         this.value = value;
     }
}
