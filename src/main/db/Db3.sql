-- The book's database, built into the asset Db3. The verse is placeholder text made from a small
-- word list, each section drawing on twelve neighbouring words of it: each section of the first chapter (1 to 495) and of the second (496 to 505) gets a
-- few couplets, one Parags row each, its two half-lines joined by a carriage return.
CREATE TABLE settings (setting INTEGER PRIMARY KEY, val TEXT);
INSERT INTO settings VALUES (1,'0'),(2,'0'),(3,'0'),(4,''),(5,''),(6,'0'),(7,'0'),(8,'2'),(9,'2'),
  (10,'0'),(11,'0'),(12,'1'),(15,'0'),(16,'0');

CREATE TABLE books (bookid INTEGER PRIMARY KEY, bookname TEXT);
INSERT INTO books VALUES (1,'دیوان حافظ');

CREATE TABLE Chaps (cid INTEGER PRIMARY KEY, title TEXT, bookid INTEGER);
INSERT INTO Chaps VALUES (1,'غزلیات',1),(2,'رباعیات',1);

CREATE TABLE Sections (secid INTEGER PRIMARY KEY, title TEXT, chapid INTEGER);
CREATE TABLE Parags (secid INTEGER, paganum INTEGER, txt TEXT);
CREATE TABLE Sub (subid INTEGER PRIMARY KEY, txt TEXT);
CREATE TABLE Notes (n_id INTEGER PRIMARY KEY, n_text TEXT);
CREATE TABLE fav (f_bookid INTEGER, f_chapid INTEGER, f_secid INTEGER);
CREATE TABLE Messages (m_id INTEGER PRIMARY KEY, m_Title TEXT, m_Text TEXT, m_Date TEXT, m_Seen INTEGER, m_view TEXT);

CREATE TEMP TABLE w (id INTEGER PRIMARY KEY, word TEXT);
INSERT INTO w VALUES (0,'گل'),(1,'باغ'),(2,'ماه'),(3,'شب'),(4,'دل'),(5,'یار'),(6,'جام'),(7,'ساقی'),
  (8,'عشق'),(9,'نسیم'),(10,'سحر'),(11,'باده'),(12,'چشم'),(13,'زلف'),(14,'مستی'),(15,'صبا'),
  (16,'شمع'),(17,'بلبل'),(18,'دوست'),(19,'جان'),(20,'آینه'),(21,'راه'),(22,'خورشید'),(23,'باران'),
  (24,'سرو'),(25,'چمن'),(26,'نرگس'),(27,'لاله'),(28,'گلشن'),(29,'ابر'),(30,'دریا'),(31,'کوه'),
  (32,'مهر'),(33,'آتش'),(34,'خاک'),(35,'آب'),(36,'باد'),(37,'نور'),(38,'جهان'),(39,'قدح');

WITH RECURSIVE sec(s) AS (SELECT 1 UNION ALL SELECT s + 1 FROM sec WHERE s < 505)
INSERT INTO Sections
SELECT s,
  CASE WHEN s <= 495 THEN 'غزل ' ELSE 'رباعی ' END ||
  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(
    CASE WHEN s <= 495 THEN s ELSE s - 495 END,
    '0','٠'),'1','١'),'2','٢'),'3','٣'),'4','٤'),'5','٥'),'6','٦'),'7','٧'),'8','٨'),'9','٩'),
  CASE WHEN s <= 495 THEN 1 ELSE 2 END
FROM sec;

WITH RECURSIVE
  cp(s, p) AS (SELECT secid, 1 FROM Sections UNION ALL SELECT s, p + 1 FROM cp WHERE p < 4 + s % 9),
  half(s, p, k, j, t) AS (
    SELECT s, p, k, 1, (SELECT word FROM w WHERE id = (s * 3 + (p * 5 + k * 3) % 12) % 40)
      FROM cp, (SELECT 0 AS k UNION ALL SELECT 1)
    UNION ALL
    SELECT s, p, k, j + 1, t || ' ' || (SELECT word FROM w WHERE id = (s * 3 + (p * 5 + k * 3 + j * 11) % 12) % 40)
      FROM half WHERE j < 6)
INSERT INTO Parags
SELECT a.s, a.p, a.t || char(13) || b.t
FROM half a JOIN half b ON b.s = a.s AND b.p = a.p AND b.k = 1 AND b.j = 6
WHERE a.k = 0 AND a.j = 6
ORDER BY a.s, a.p;

-- One footnote marker, {|number=Sub id|}, at the end of the first half-line of section 1.
UPDATE Parags SET txt = replace(txt, char(13), ' {|1=1|}' || char(13)) WHERE secid = 1 AND paganum = 1;
INSERT INTO Sub VALUES (1,'این پاورقی نمونه‌ای برای نشانه‌ی بیت نخست است.');
