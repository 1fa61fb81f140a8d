-- Lao -> English: Lao phrases, their English meanings
CREATE TABLE phrase (id INTEGER PRIMARY KEY, phrase TEXT);
INSERT INTO phrase SELECT id, lao FROM words;
CREATE TABLE phrase_meaning (_id INTEGER PRIMARY KEY, phraseA INTEGER, meaningId INTEGER);
INSERT INTO phrase_meaning SELECT id, id, id FROM words;
CREATE TABLE meaning (_id INTEGER PRIMARY KEY, id INTEGER, textA TEXT);
INSERT INTO meaning SELECT id, id, english || ', ' || part || ': ' || definition FROM words;
DROP TABLE words;
