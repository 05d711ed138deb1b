package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/** A category a Beauty Circle look post is filed under (the look-sharing page's category menu). */
public class LookType extends Model {
    public Long id;
    public String name;
}
