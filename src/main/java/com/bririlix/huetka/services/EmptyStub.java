/*
 * Package-private class with an empty constructor and no other members.
 */
package com.bririlix.huetka.services;

class EmptyStub {
    EmptyStub() {
    }
}
