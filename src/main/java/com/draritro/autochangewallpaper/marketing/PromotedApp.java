/*
 * Holds one promoted app as read from the XML feed: id, order, domain name, icon URL, name,
 * descriptions, and four header images with titles. The parser fills every field through setters.
 * Only the domain name, name, description, icon URL and first header image have getters, and these
 * are what the list adapter reads.
 */
package com.draritro.autochangewallpaper.marketing;

public class PromotedApp {
  private int id;
  private int order;
  /**
   * Passed to the store-listing intent when the app's row or install button is tapped.
   */
  private String domainName;
  private String iconUrl;
  private String name;
  private String desc;
  private String longDesc;
  /**
   * The only header image the slideshow loads.
   */
  private String imgHeader1;
  private String imgHeader2;
  private String imgHeader3;
  private String imgHeader4;
  private String headerTitle1;
  private String headerTitle2;
  private String headerTitle3;
  private String headerTitle4;

  public String getDomainName() {
    return domainName;
  }
  public void setOrder(int order) {
    this.order = order;
  }
  public void setHeaderTitle1(String headerTitle1) {
    this.headerTitle1 = headerTitle1;
  }
  public String getName() {
    return name;
  }
  public void setId(int id) {
    this.id = id;
  }
  public void setHeaderTitle2(String headerTitle2) {
    this.headerTitle2 = headerTitle2;
  }
  public String getDesc() {
    return desc;
  }
  public void setHeaderTitle3(String headerTitle3) {
    this.headerTitle3 = headerTitle3;
  }
  public String getIconUrl() {
    return iconUrl;
  }
  public void setHeaderTitle4(String headerTitle4) {
    this.headerTitle4 = headerTitle4;
  }
  public String getImgHeader1(){
    return imgHeader1;
  }
  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }
  public void setName(String name) {
    this.name = name;
  }
  public void setDesc(String desc) {
    this.desc = desc;
  }
  public void setLongDesc(String longDesc) {
    this.longDesc = longDesc;
  }
  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }
  public void setImgHeader1(String imgHeader1) {
    this.imgHeader1 = imgHeader1;
  }
  public void setImgHeader2(String imgHeader2) {
    this.imgHeader2 = imgHeader2;
  }
  public void setImgHeader3(String imgHeader3) {
    this.imgHeader3 = imgHeader3;
  }
  public void setImgHeader4(String imgHeader4) {
    this.imgHeader4 = imgHeader4;
  }
}
