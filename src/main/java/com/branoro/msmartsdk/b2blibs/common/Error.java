/*
 * Carries a failure as a primary code, an optional secondary code and a message, all mutable
 * through setters and printed by toString for logging.
 */
package com.branoro.msmartsdk.b2blibs.common;

public class Error {

   private int mCode;

   private int mSubCode;
   private String mMessage;

   /**
    * Leaves the secondary code at 0, the int default.
    */
   public Error(int code, String message) {
      mCode = code;
      mMessage = message;
   }

    public Error(int code,int subCode, String message) {
        mCode = code;
        mSubCode = subCode;
        mMessage = message;
    }

   /**
    * Leaves both codes at 0 and the message null until the setters run.
    */
   public Error() {
   }

   /**
    * @return 错误码
    */
   public int getCode() {
      return mCode;
   }

   public void setCode(int code) {
      this.mCode = code;
   }

   /**
    * @return 错误信息
    */
   public String getMessage() {
      return mMessage;
   }

   public void setMessage(String message) {
      this.mMessage = message;
   }

    /**
     * @return 二级错误码
     */
    public int getSubCode() {
        return mSubCode;
    }

    public void setSubCode(int subCode) {
        mSubCode = subCode;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder( "Error{" );
        sb.append( " mCode=" ).append( mCode ).append(" | ");
        sb.append( " mSubCode=" ).append( mSubCode ).append(" | ");
        sb.append( " mMessage='" ).append( mMessage ).append( "'" ).append(" | ");
        // Appends Object's default text, class name plus identity hash, so two errors with equal
        // fields still print apart.
        sb.append( " this=" ).append( super.toString() );
        sb.append( '}' );
        return sb.toString();
    }
}
