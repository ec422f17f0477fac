/*
 * Test entity with id, name and age; Lombok's equals compares those fields, which the CRUD
 * assertions rely on.
 */
package com.common.framework.base.crud;

import com.common.framework.base.BaseModel;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class User extends BaseModel {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private Integer age;

    public User(String name, Integer age) {
        this.name = name;
        this.age = age;
    }
}
