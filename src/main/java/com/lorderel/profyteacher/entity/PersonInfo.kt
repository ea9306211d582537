/*
 * Mutable record extending Entity; every String property starts empty except sex at "0", while the
 * Int properties idInInt and type start at 0 and 2.
 */
package com.lorderel.profyteacher.entity

class PersonInfo : Entity() {

    var idInInt = 0

    var id: String = ""
    var accessToken: String = ""
    var type = 2
    var name: String = ""
    var lastName: String = ""
    var firstName: String = ""
    var sex = "0"
    var age: String = ""
    var phone: String = ""
    var email: String = ""
    var bankCard: String = ""
    var bank: String = ""
    var account: String = ""
    var password: String = ""
    var reward: String = ""

}
