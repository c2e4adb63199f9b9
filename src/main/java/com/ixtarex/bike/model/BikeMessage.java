/*
 * The class is generic over the body type T, so one envelope serves every request and reply shape.
 * Because generic types are erased at run time, a JSON parser needs the full parameterized type to
 * fill body as T rather than as a generic map.
 */
package com.ixtarex.bike.model;

/**
 * 请求/应答报文信封 {"header":{...},"body":{...}}。
 */
public class BikeMessage<T> {
    private T body;
    private Header header;

    public T getBody() { return body; }
    public void setBody(T body) { this.body = body; }
    public Header getHeader() { return header; }
    public void setHeader(Header header) { this.header = header; }

    /** 报文头: 应答码与描述，以及标识用户的 telno、cardCode、phoneNum。 */
    public static class Header {
        private String retCode;
        private String retDesc;
        /**
         * telno and phoneNum are separate fields, and nothing here keeps them in step.
         */
        private String telno;
        private String cardCode;
        private String phoneNum;

        public String getRetCode() { return retCode; }
        public void setRetCode(String retCode) { this.retCode = retCode; }
        public String getRetDesc() { return retDesc; }
        public void setRetDesc(String retDesc) { this.retDesc = retDesc; }
        public String getTelno() { return telno; }
        public void setTelno(String telno) { this.telno = telno; }
        public String getCardCode() { return cardCode; }
        public void setCardCode(String cardCode) { this.cardCode = cardCode; }
        public String getPhoneNum() { return phoneNum; }
        public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }
    }
}
