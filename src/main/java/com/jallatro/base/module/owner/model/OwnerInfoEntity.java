package com.jallatro.base.module.owner.model;

import java.io.Serializable;

/**
 * A customer (owner, tenant, ...) of a house, as the customer query finds them and the
 * order-on-behalf screens take them: organisation, community, the customer's id, card, gender,
 * name, phone (and its shown form), house, kind of customer and person, and what they owe.
 */
public class OwnerInfoEntity implements Serializable {
    public String organId;
    public String communityName;
    public String custCard;
    public String custGender;
    public String custId;
    public String custName;
    public String custPhone;
    public String custPhoneForShow;
    public String houseId;
    public String houseName;
    public String custType;
    public String personType;
    /** money owed, as a number's text */
    public String custArrearageFee;
}
