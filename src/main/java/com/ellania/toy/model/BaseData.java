package com.ellania.toy.model;

import java.io.Serializable;

import se.emilsjolander.sprinkles.Model;

/**
 * Base of the models: a Sprinkles model (the @Table ones are stored by Dao) that can also travel in
 * a Bundle or Intent as Serializable.
 */
public class BaseData extends Model implements Serializable {
}
